/*
 * Payload with no fields; its constructor passes Object.class to TypedBase.
 */
package obvolin;

import typedbase.TypedBase;

public class EmptyPayload extends TypedBase {

    public EmptyPayload() {
        super(Object.class);
    }
}
