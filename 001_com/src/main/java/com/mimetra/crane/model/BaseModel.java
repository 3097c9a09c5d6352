package com.mimetra.crane.model;

/**
 * 基类
 */
public abstract class BaseModel {
}
