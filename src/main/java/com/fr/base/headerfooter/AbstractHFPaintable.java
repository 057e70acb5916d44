/*
 * Base for header/footer paintables, holding the point where an element is drawn, with custom
 * serialization for that point.
 */
package com.fr.base.headerfooter;

import com.fr.base.core.serializable.Point2DSerializable;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 有了HF元素后，为了指定要绘制的坐标和方式，就需要有相应的绘制类。
 * 其中最终能画出来的是一个输出元素的子类，因此这个只是作为基类存在的，处理最基本的定位工作。
 */
public abstract class AbstractHFPaintable implements HFPaintable {

    /**
     * Transient because it is serialized by hand in writeObject and readObject below.
     */
    private transient Point2D paintLocation;


    public AbstractHFPaintable() {

    }

    public AbstractHFPaintable(Point2D location) {
        setPaintLocation(location);
    }

    /**
     * 获取要绘制的坐标
     */
    public Point2D getPaintLocation() {
        return paintLocation;
    }

    /**
     * 定位待绘制的坐标
     * @param pl 给出的坐标
     */
    public void setPaintLocation(Point2D pl) {
        this.paintLocation = pl;
    }

    /**
     * Reads the one extra object that writeObject appends after the default fields; a null there
     * leaves paintLocation null.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
    	in.defaultReadObject();
        Object obj = in.readObject();
        if(obj != null) {
            paintLocation = ((Point2DSerializable)obj).getPoint2D();
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // 始终写入一个对象（可能为null），与readObject的读取保持一致
        out.writeObject(paintLocation != null ? new Point2DSerializable(this.paintLocation) : null);
    }
}
