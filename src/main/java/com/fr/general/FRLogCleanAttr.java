/*
 * Holds the log-cleaning settings: an interval in days, an auto-clean switch and the time of the
 * last clean, each kept in a Conf holder created under this object's namespace. Every other
 * constructor runs the no-arg one first, so the holders exist with their defaults (90 days,
 * enabled, 0) before any value is set on them. readXML loads legacy XML from either a
 * ServerLogCleanRate element or FRLogCleanAttr attributes, and clone swaps in cloned holders.
 */
package com.fr.general;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 日志清除属性
 */
public class FRLogCleanAttr extends UniqueKey implements XMLable {
    public static final String XML_TAG = "FRLogCleanAttr";
    private Conf<Integer> frLogCleanRate;
    private Conf<Boolean> isAutoClean;
    private Conf<Long> lastCleanTime;

    public FRLogCleanAttr() {
        frLogCleanRate = Holders.simple("frLogCleanRate", FRLogCleanRate.THREE_MONTHS.getRate(), getNameSpace());
        isAutoClean = Holders.simple("isAutoClean", true, getNameSpace());
        lastCleanTime = Holders.simple("lastCleanTime", 0L, getNameSpace());
    }

    public FRLogCleanAttr(long lastTime) {
        this();
        lastCleanTime.set(lastTime);
    }

    public FRLogCleanAttr(int rate, boolean isOpen, long lastTime) {
        this();
        frLogCleanRate.set(rate);
        isAutoClean.set(isOpen);
        lastCleanTime.set(lastTime);
    }

    public long getLastCleanTime() {
        return lastCleanTime.get().longValue();
    }

    public void setLastCleanTime(long lastCleanTime) {
        this.lastCleanTime.set(lastCleanTime);
    }

    public int getFrLogCleanRate() {
        return frLogCleanRate.get().intValue();
    }

    public void setFrLogCleanRate(int clearRate) {
        this.frLogCleanRate.set(clearRate);
    }

    public boolean isAutoClean() {
        return isAutoClean.get().booleanValue();
    }

    public void setAutoClean(boolean isStart) {
        this.isAutoClean.set(isStart);
    }

    @Override
    @Deprecated
    public void readXML(XMLableReader reader) {
        // Returns at once unless the reader is on a child node, so only child elements carry
        // settings.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();

        if ("ServerLogCleanRate".equals(tagName)) {
            readServerLogCleanRate(reader);
        }

        // Missing attributes fall back to the same defaults as the no-arg constructor; for
        // example, an element with only rate="30" gives auto clean on and last time 0.
        if ("FRLogCleanAttr".equals(tagName)) {
            this.isAutoClean.set(reader.getAttrAsBoolean("isStart", true));
            this.frLogCleanRate.set(reader.getAttrAsInt("rate", FRLogCleanRate.THREE_MONTHS.getRate()));
            this.lastCleanTime.set(reader.getAttrAsLong("lastTime", 0l));
        }
    }

    @Deprecated
    @Override
    public void writeXML(XMLPrintWriter writer) {
    }

    @Override
    public Object clone() throws CloneNotSupportedException{
        FRLogCleanAttr cloned = (FRLogCleanAttr) super.clone();
        // Each holder reference is replaced by that holder's own clone; without this the copy
        // would keep the original's holders, and a setter on one object would change both.
        cloned.frLogCleanRate = (Conf<Integer>)this.frLogCleanRate.clone();
        cloned.isAutoClean = (Conf<Boolean>)this.isAutoClean.clone();
        cloned.lastCleanTime = (Conf<Long>)this.lastCleanTime.clone();
        return cloned;
    }

    private void readServerLogCleanRate(XMLableReader reader) {
        String serverRateName = "";
        // A null element value leaves the rate unchanged. valueOf matches constant identifiers, so
        // "ONE_WEEK" sets 7, while an unknown name throws IllegalArgumentException.
        if (((serverRateName = reader.getElementValue()) != null)) {
            setFrLogCleanRate(FRLogCleanRate.getByName(serverRateName).getRate());
        }
    }
}
