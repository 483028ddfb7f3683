package resources;

import app.resources.ResourceIds;

/**
 * View ids, under the name some screens use.
 */
public class Ids extends ResourceIds {
}
