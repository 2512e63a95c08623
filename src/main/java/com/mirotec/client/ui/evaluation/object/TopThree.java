package com.mirotec.client.ui.evaluation.object;

/**
 * A ranked entry (rank, name, head, score): the same shape as RemoteDataInfo.
 */
public class TopThree extends RemoteDataInfo {
}
