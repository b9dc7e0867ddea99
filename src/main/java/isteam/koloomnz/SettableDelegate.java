package isteam.koloomnz;

// Allows a different delegate to be set.  This is used by the canvas to
// indicate the mother of all game objects, i.e. the game itself.  This way, 
// the canvas will work with other Canvas variations.
interface SettableDelegate {
    /**
     * Links the canvas to the game that receives its paint and key events.
     */
    public void setDelegate( KolGame delegate );
}
