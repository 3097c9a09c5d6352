/*
 * Turns a Collection input into an array of viewer rows by calling toArray. Any other input, null
 * included, gives an empty array. dispose and inputChanged do nothing because the provider keeps
 * no state between inputs.
 */
package com.mimetra.crane.business.common.view;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * List（Collection）输入的ContentProvider，其他输入（含null）得到空内容
 */
public class ListContentProvider implements IStructuredContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Collection)
			return ((Collection<?>) inputElement).toArray();
		else
			return new Object[0];
	}
}
