package com.c3733.sdk.entity;

/**
 * 游戏的MetaData，由GameSDK保存
 */
public class MetaData {
}
