/*
 * Holds the custom permission string that guards the app's receivers.
 */
package mn.btgt.smssender;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "mn.btgt.smssender.permission.C2D_MESSAGE";
    }
}
