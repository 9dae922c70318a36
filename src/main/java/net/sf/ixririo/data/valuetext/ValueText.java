/*
 * Declares a serializable holder pairing a typed value with its display text.
 */
package net.sf.ixririo.data.valuetext;

import java.io.Serializable;

/**
 * XMLForm Value-Text pair.
 */
public interface ValueText<T> extends Serializable {
	public void setValue(T val);

	public T getValue();

	public void setText(String text);

	public String getText();
}
