package resources;

import app.resources.LayoutRes;

/**
 * Layouts, under the name some screens use.
 */
public class Layouts extends LayoutRes {
}
