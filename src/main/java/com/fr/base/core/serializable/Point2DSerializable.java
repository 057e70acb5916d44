/*
 * Keeps a Point2D in a transient field and serializes it by hand through writeObject and
 * readObject.
 */
package com.fr.base.core.serializable;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Point2D is not serializable, so the point is written as its two coordinates; it is read back as
 * a Point2D.Double.
 */
public class Point2DSerializable implements Serializable {

    private static final long serialVersionUID = -3872216089451826174L;

    private transient Point2D point2D;

    public Point2DSerializable(Point2D point2D) {
        this.point2D = point2D;
    }

    public Point2D getPoint2D() {
        return point2D;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The presence flag comes first, so a null point writes no coordinates. readObject must
        // read in the same order: flag, then x, then y.
        out.writeBoolean(point2D != null);
        if (point2D != null) {
            out.writeDouble(point2D.getX());
            out.writeDouble(point2D.getY());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (in.readBoolean()) {
            // Arguments are evaluated left to right, so the first double read is x and the second
            // is y; a false flag leaves the point null.
            point2D = new Point2D.Double(in.readDouble(), in.readDouble());
        }
    }
}
