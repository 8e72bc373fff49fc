/*
 * Describes a geometry that reports its type and can be read as either a point or a point list.
 */
package com.graphhopper.json.geo;

import com.graphhopper.util.PointList;
import com.graphhopper.util.shapes.GHPoint;

public interface Geometry {
    String getType();

    boolean isPoint();

    boolean isPointList();

    PointList asPointList();

    GHPoint asPoint();
}
