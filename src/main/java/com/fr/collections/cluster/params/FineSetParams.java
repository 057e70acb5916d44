package com.fr.collections.cluster.params;

/**
 * SET 命令的参数
 */
public class FineSetParams extends AbstractFineCollectionParams {
}
