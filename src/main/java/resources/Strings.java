package resources;

import app.resources.ResString;

/**
 * Strings, under the name some screens use.
 */
public class Strings extends ResString {
}
