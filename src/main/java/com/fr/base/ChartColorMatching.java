/*
 * Holds a chart colour scheme as a gradient flag and a list of colours, each kept in a
 * configuration holder from Holders rather than a plain field, so every read and write goes
 * through those holders.
 */
package com.fr.base;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ColConf;
import com.fr.config.utils.UniqueKey;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChartColorMatching extends UniqueKey {
    private Conf<Boolean> gradient;
    private ColConf<Collection<Color>> colorList;

    /**
     * Starts with the gradient flag off and an empty colour list.
     */
    public ChartColorMatching(){
        gradient = Holders.simple(false);

        colorList = Holders.collection(new ArrayList<Color>(), Color.class);
    }

    public ChartColorMatching(List<Color> colorList){
        this();
        this.setColorList(colorList);
    }

    public Boolean getGradient(){
        return gradient.get();
    }


    public void setGradient(Boolean gradient){
        this.gradient.set(gradient);
    }

    public List<Color> getColorList(){
        return (List<Color>)this.colorList.get();
    }

    public void setColorList(List<Color> colorList){
        this.colorList.set(colorList);
    }

    /**
     * Clones each holder as well, so the copy does not share holder objects with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ChartColorMatching conf = (ChartColorMatching)super.clone();
        conf.gradient = (Conf<Boolean>)gradient.clone();
        conf.colorList = (ColConf<Collection<Color>>)colorList.clone();
        return conf;
    }
}
