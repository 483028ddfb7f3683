package app.resources;

/**
 * Drawables, under the name some screens use.
 */
public class Drawables extends DrawableRes {
}
