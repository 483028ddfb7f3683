package resources;

import app.resources.DrawableRes;

/**
 * Drawables, under the name some screens use.
 */
public class Drawables extends DrawableRes {
}
