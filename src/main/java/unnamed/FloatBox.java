/*
 * Mutable holder for a single float, shared by reference between callers.
 */
package unnamed;

/**
 * float 值包装
 */
public class FloatBox {
	public float value;
	public FloatBox(float v) {
		value = v;
	}
}
