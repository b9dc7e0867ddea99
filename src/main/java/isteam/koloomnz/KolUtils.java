package isteam.koloomnz;

import java.util.Random;

/**
 * KolUtils provides some random utility services.
 */
public class KolUtils {

    private static Random random = new Random(System.currentTimeMillis());

    private KolUtils() {}

    /* Returns a random value in [0, scale) by scaling an unsigned
     * 32-bit random value instead of using modulo.
     */
     static int random( int scale )
    {
        int randomInt = random.nextInt();
        // The mask treats the int as unsigned, giving a value in 0 to 2^32 - 1.
        long randomIntAsLong = randomInt & 0xffffffffL;
        // Multiplying by scale and taking the high 32 bits maps it into [0, scale). For example,
        // 2^31 with scale 6 gives 3.
        return (int)( (randomIntAsLong * scale) >> 32 );
    }

}
