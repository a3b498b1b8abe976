package app.core;

public abstract class Sampler<T> {
	protected int cursor = 0;
	protected float scaleX = 1.0F;
	protected float scaleY = 1.0F;
	private int count = 0;
	private int filled = 0;
	public final float values[];

	public Sampler(int size) {
		this.cursor = 0;
		this.values = new float[size];
	}
	/**
	 * Rewinds only the cursor. values keep their contents, and their length is fixed at
	 * construction.
	 */
	public final void reset() {
		this.cursor = 0;
	}

	public final void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
}
