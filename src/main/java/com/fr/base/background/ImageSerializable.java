/*
 * Carries an AWT Image through Java serialization, which cannot write an Image field directly.
 * writeObject stores the default fields (the format), then the image encoded to bytes in that
 * format by GeneralXMLTools, or null. readObject reads in the same order and decodes the bytes,
 * and leaves image null when null was written.
 */
package com.fr.base.background;

import com.fr.general.xml.GeneralXMLTools;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ImageSerializable implements Serializable {

    private transient Image image;

    private String format = "png";



    public ImageSerializable(Image image){
        this.image = image;
    }

    public ImageSerializable(Image image,String format){
        this.image = image;
        this.format = format;
    }

    public Image getImage(){return image;}


    private void readObject(ObjectInputStream os) throws ClassNotFoundException,
            IOException {
        os.defaultReadObject();
        byte[] data = (byte[]) os.readObject();
        if(data != null) {
            image = GeneralXMLTools.imageDecode(data);
        }
    }

    private void writeObject(ObjectOutputStream os) throws IOException {
        os.defaultWriteObject();
        os.writeObject(image != null ? GeneralXMLTools.imageEncode(image, format) : null);

    }
}
