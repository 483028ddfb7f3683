package typedbase;

/**
 * Base of the payload classes; the type they pass is not kept.
 */
public abstract class TypedBase {

    protected TypedBase(Class<?> type) {
    }
}
