/*
 * Returns a random UUID as 32 hex characters, its four hyphens removed.
 */
package com.mimetra.crane.util;

import java.io.Serializable;
import java.util.UUID;

/**
 * 生成32位（不含“-”）的UUID主键
 */
public class UUIDGenerator {

	public Serializable generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
