package com.fr.stable.bridge;

/**
 * 同一类别下按顺序聚合在一起的静态资源
 */
public class Aggregate {

    private final String[] filenames;
    private final Transmitter transmitter;

    public Aggregate(String[] filenames, Transmitter transmitter) {
        this.filenames = filenames == null ? new String[0] : filenames.clone();
        this.transmitter = transmitter;
    }

    /**
     * 资源路径
     *
     * @return 路径
     */
    public String[] getFilenames() {
        return filenames.clone();
    }

    public Transmitter getTransmitter() {
        return transmitter;
    }

    /**
     * 按顺序连接所有资源的内容, 每个资源之后换行, 读不到的资源略过
     *
     * @return 聚合后的内容
     */
    public String aggregate() {
        StringBuilder sb = new StringBuilder();
        if (transmitter == null) {
            return sb.toString();
        }
        for (String filename : filenames) {
            String content = transmitter.transmit(filename);
            if (content != null) {
                sb.append(content).append('\n');
            }
        }
        return sb.toString();
    }
}
