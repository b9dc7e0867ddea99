package isteam.koloomnz;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Splash screen to display at start-up */
public class SplashScreen extends Canvas {
    /** The associated MIDlet */
    private final KoloomnzMIDlet m_midlet;

    /** The screen being displayed after the splash screen */
    private final Displayable m_next;

    /** The splash screen image */
    private Image m_image;

    /** Timer for dismissing the splash screen after 4s */
    Timer m_timer;

    /** Initialise the splash screen */
    SplashScreen(KoloomnzMIDlet midlet, Displayable next) {
        m_timer = new Timer();
        m_midlet = midlet;
        m_next = next;
        try {
            m_image = Image.createImage("/splash.png");
        } catch (Exception e) {
            m_image = null;
        }
    }

    /** Start timer */
    void start() {
        // Cancel any existing timer
        if (m_timer != null)
            m_timer.cancel();

        // Create new timer
        m_timer = new Timer();

        // The task re-checks the timer before dismissing, so a null timer stops dismissal from
        // firing.
        TimerTask dismissTask = new TimerTask() {
            public void run() {
                if (m_timer != null)
                    dismiss();
            }
        };

        // Display splash screen for 4s
        m_timer.schedule(dismissTask, 4000L);
    }

    /** Dismiss the splash screen */
    final synchronized void dismiss() {
        // A key and the timer can both come; only the first dismissal goes on
        if (m_timer == null)
            return;
        // Cancel the timer
        m_timer.cancel();
        m_timer = null;
        // Notify MIDlet
        m_midlet.splashScreenDone(m_next);
    }

    public void paint(Graphics g) {
        int imageWidth  = 0;
        int imageHeight = 0;
        if (m_image != null) {
            imageWidth  = m_image.getWidth();
            imageHeight = m_image.getHeight();
        }
        int canvasWidth  = getWidth();
        int canvasHeight = getHeight();

        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

        g.setColor(0xffffff);
        g.fillRect(0, 0, canvasWidth, canvasHeight);

        // Space left once the image is placed; the gap and text height are reserved only if the
        // text fits below the image.
        int y = (canvasHeight - imageHeight);
        if (canvasHeight >= imageHeight + 4 + f.getHeight())
            y -= 4 + f.getHeight();

        // Top of the image, centring image and vendor text vertically
        y /= 2;

        if (m_image != null) {
            g.drawImage(m_image, canvasWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
        }

        // Top of the vendor text, just below the image
        y += imageHeight + 4;

        // The vendor line is drawn only when it fits entirely on the canvas.
        if (canvasHeight >= y + f.getHeight()) {
            g.setFont(f);
            g.setColor(0x000000);
            String vendor = m_midlet.getAppProperty("MIDlet-Vendor");
            // valueOf prints "null" rather than throwing when the vendor property is absent.
            g.drawString(String.valueOf(vendor), canvasWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
        }

    }

    public void keyPressed(int key) {
        // Any key skips the wait; dismiss clears the timer before the MIDlet is told, so neither
        // a second key nor the timer dismisses a second time.
        dismiss();
    }
}
