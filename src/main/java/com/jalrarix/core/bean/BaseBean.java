package com.jalrarix.core.bean;

import java.io.Serializable;

/**
 * Base of the beans filled from JSON by ReflectUtil.
 */
public class BaseBean implements Serializable {
	/**
	 * A fixed id keeps serialized beans readable after unrelated class changes.
	 */
	private static final long serialVersionUID = 1L;
}
