package isteam.koloomnz;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

// This class is Nokia-specific.
class NokiaCloseableCanvas 
    extends FullCanvas 
    implements SettableDelegate 
{
    private KolGame delegate = null;
    
    public void setDelegate( KolGame delegate ) {
        this.delegate = delegate;
    }

    // Called when the canvas is hidden, e.g. when the application is
    // suspended; pauses the game.
    public void hideNotify() {
        // This requires setDelegate to have been called before the canvas is shown.
        delegate.pause();
    }

    public void keyPressed( int keyCode ) {
        // Keys -6, -7 and -5 act as close, so the game never sees them as game keys.
        if ( keyCode == -6 || keyCode == -7 || keyCode == -5 )
            delegate.closePressed();
        else
            delegate.keyPressed( keyCode );
    }
    
    public void keyReleased( int keyCode )
    {
        // Release events for the close keys are dropped to match the presses that were never
        // passed on.
        if ( keyCode != -6 && keyCode != -7 && keyCode != -5 )
            delegate.keyReleased( keyCode );
    }
    
    public void paint( Graphics g ) {
        delegate.paint( g );
    }
}
