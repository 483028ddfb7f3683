package app.resources;

/**
 * Layouts, under the name some screens use.
 */
public class Layouts extends LayoutRes {
}
