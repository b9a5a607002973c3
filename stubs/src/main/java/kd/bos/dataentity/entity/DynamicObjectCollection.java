package kd.bos.dataentity.entity;

import java.util.ArrayList;

/** Stand-in for the platform's list of rows. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
