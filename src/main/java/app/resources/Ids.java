package app.resources;

/**
 * View ids, under the name some screens use.
 */
public class Ids extends ResourceIds {
}
