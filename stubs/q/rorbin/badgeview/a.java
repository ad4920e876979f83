package q.rorbin.badgeview;

/**
 * Stand-in for the badge type of the QBadgeView library (a number badge drawn over a view).
 * Members under the names the app calls: a = text size, hW = gravity, hV = number, aE = hide.
 */
public interface a {

    /** Text size, in dp when isDpValue is true, else in pixels. */
    a a(float size, boolean isDpValue);

    /** Where the badge sits over its target, as Gravity flags. */
    a hW(int gravity);

    /** Shows the number; 0 hides the badge. */
    a hV(int number);

    /** Hides the badge. */
    void aE(boolean animate);
}
