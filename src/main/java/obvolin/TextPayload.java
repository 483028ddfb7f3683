/*
 * Payload carrying one string, fixed at construction, typed as Object.class.
 */
package obvolin;

import typedbase.TypedBase;

public class TextPayload extends TypedBase {
    public final String text;

    public TextPayload(String text) {
        super(Object.class);
        this.text = text;
    }
}
