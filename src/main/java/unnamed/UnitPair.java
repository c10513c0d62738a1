package unnamed;

/**
 * Pair of bitmap fonts (big and small) loaded from the given resources.
 */
public final class UnitPair {
	/** Key for loading the big bitmap font (e.g., "/big-128a.bmf"). */
	private final String decimalKey;

	/** Key for loading the small bitmap font (e.g., "/small-128a.bmf"). */
	private final String speedKey;
	
	/** Big bitmap font. */
	public final BitmapFont decimalUnit;
	/** Small bitmap font. */
	public final BitmapFont speedUnit;
	
	public UnitPair(String decimalKey, String speedKey) {
		this.decimalKey = decimalKey;
		this.speedKey = speedKey;
		// Fonts are fetched once by key; the keys are kept so that saveUnits can evict the same
		// entries.
		this.decimalUnit = BitmapFont.get(decimalKey);
		this.speedUnit = BitmapFont.get(speedKey);
	}
	
	public final void applyDefaults() {
		// This lays out sample text so the fonts are ready before the first real value.
		decimalUnit.layoutText("00");
		speedUnit.layoutText("mph");
	}

	/** Evicts both fonts by their keys. */
	public final void saveUnits() {
		// The decimalUnit and speedUnit fields still refer to the fonts after eviction.
		BitmapFont.evict(decimalKey);
		BitmapFont.evict(speedKey);
	}

}
