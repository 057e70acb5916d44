/*
 * Holds one cache's settings as Conf holders created under this object's namespace: name, memory
 * capacity, eviction policy, and idle and live timeouts. The same settings, except the name, are
 * written to and read from a single CacheConfig XML element. When readXML finds a numeric
 * attribute missing, it falls back to the same defaults the fields start with.
 */
package com.fr.cache;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class CacheConfiguration extends UniqueKey implements XMLable, Cloneable {

    /**
     * Defaults are an empty name, 10 elements, LRU, 200 idle seconds and 40 live seconds.
     */
    protected Conf<String> name = Holders.simple("name", "", getNameSpace());
    protected Conf<Integer> maxElementsInMemory = Holders.simple("maxElementsInMemory", 10, getNameSpace());
    protected Conf<String> memoryStoreEvictionPolicy = Holders.simple("memoryStoreEvictionPolicy", "LRU", getNameSpace());
    protected Conf<Long> timeToIdleSeconds = Holders.simple("timeToIdleSeconds", 200L, getNameSpace());
    protected Conf<Long> timeToLiveSeconds = Holders.simple("timeToLiveSeconds", 40L, getNameSpace());

    public Object clone() throws CloneNotSupportedException {
        return (CacheConfiguration) super.clone();
    }

    /**
     * @return 获得名字
     */
    public String getName() {
        return name.get();
    }

    /**
     * 设置名字  不能是空 也不能包含 '/'
     *
     * @param name 名字
     */
    public final void setName(String name) {
        // Null and any '/' are rejected; an empty name is allowed.
        if (name == null) {
            throw new IllegalArgumentException("Cache name cannot be null.");
        }

        if (name.indexOf('/') != -1) {
            throw new IllegalArgumentException("Cache name cannot contain '/' characters.");
        }
        this.name.set(name);
    }

    /**
     * Returns Memory Store Eviction Policy for the MemoryStore.
     * <p>
     * Legal values are LRU, FIFO and LFU.
     */
    public MemoryStoreEvictionPolicy getMemoryStoreEvictionPolicy() {
        // The stored text is parsed by MemoryStoreEvictionPolicy.fromString on each call, while
        // the setter stores any string unchecked.
        return MemoryStoreEvictionPolicy.fromString(memoryStoreEvictionPolicy.get());
    }

    public final void setMemoryStoreEvictionPolicy(String memoryStoreEvictionPolicy) {
        this.memoryStoreEvictionPolicy.set(memoryStoreEvictionPolicy);
    }

    /**
     * @return 内存中最多存放的元素个数
     */
    public int getMaxElementsInMemory() {
        return maxElementsInMemory.get();
    }

    /**
     * @param maxElementsInMemory 内存中最多存放的元素个数
     */
    public final void setMaxElementsInMemory(int maxElementsInMemory) {
        this.maxElementsInMemory.set(maxElementsInMemory);
    }

    /**
     * 返回元素空闲多少秒后失效
     *
     * @return 空闲秒数
     */
    public long getTimeToIdleSeconds() {
        return this.timeToIdleSeconds.get();
    }

    /**
     * 设置元素空闲多少秒后失效
     *
     * @param defaultTimeToIdleSeconds 空闲秒数
     */
    public final void setTimeToIdleSeconds(long defaultTimeToIdleSeconds) {
        this.timeToIdleSeconds.set(defaultTimeToIdleSeconds);
    }

    /**
     * @return 一直存在多长时间
     */
    public long getTimeToLiveSeconds() {
        return this.timeToLiveSeconds.get();
    }

    /**
     * 设置一直存在多长时间
     *
     * @param timeToLiveSeconds
     */
    public final void setTimeToLiveSeconds(long timeToLiveSeconds) {
        this.timeToLiveSeconds.set(timeToLiveSeconds);
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only a child node named CacheConfig is read; any other node leaves every setting
        // unchanged.
        if (reader.isChildNode() && "CacheConfig".equals(reader.getTagName())) {
            this.setMaxElementsInMemory(reader.getAttrAsInt("maxElementsInMemory", 10));
            String strategy = null;
            // A missing policy attribute keeps the current policy, unlike the numeric settings,
            // which are reset to their defaults.
            if ((strategy = reader.getAttrAsString("memoryStoreEvictionPolicy", null)) != null) {
                this.setMemoryStoreEvictionPolicy(strategy);
            }
            this.setTimeToIdleSeconds(reader.getAttrAsLong("timeToIdleSeconds", 200L));
            this.setTimeToLiveSeconds(reader.getAttrAsLong("timeToLiveSeconds", 40L));
        }
    }


    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The policy is written from the parsed value's toString, not from the raw stored string.
        writer.startTAG("CacheConfig")
                .attr("maxElementsInMemory", this.getMaxElementsInMemory())
                .attr("memoryStoreEvictionPolicy", this.getMemoryStoreEvictionPolicy().toString())
                .attr("timeToIdleSeconds", this.getTimeToIdleSeconds())
                .attr("timeToLiveSeconds", this.getTimeToLiveSeconds())
                .end();
    }

}
