package isteam.koloomnz;

/**
 * The class CRect is used to specify the coordinates of a rectangle
 *
 * A rectangle is defined by its left, top, right, and bottom coordinates.
 */
public class CRect
{
    public int left;
    public int top;
    public int right;
    public int bottom;

    //
    // constructs an empty rectangle
    //
    public CRect()
    {
        // Right and bottom start below left and top, so isEmpty() reports true for a default
        // rectangle.
        left = 0;
        top = 0;
        right = -1;
        bottom = -1;
    }

    //
    // constructs a rectangle with given left,top - right,bottom positions.
    //
    public CRect(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Returns an independent copy, so changes to the copy do not reach this rectangle.
     */
    public CRect clone()
    {
        return new CRect(left, top, right, bottom);
    }

    public boolean isEmpty()
    {
        // Coordinates are inclusive, so left == right is a one-column rectangle and is not empty.
        return (left > right || top > bottom);
    }


}
