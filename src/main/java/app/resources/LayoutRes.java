package app.resources;

/**
 * The layouts the screens inflate.
 */
public class LayoutRes {

}
