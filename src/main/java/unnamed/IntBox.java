/*
 * Mutable holder for an int; its field is package-private, unlike FloatBox.
 */
package unnamed;

/**
 * int 值包装
 */
public class IntBox {
	int value;
	public IntBox(int v) {
		value = v;
	}
}
