package unnamed;

/**
 * Pair of bitmap fonts (big and small) loaded from the given resources.
 */
public final class UnitPair {
	/** Key for loading the big bitmap font (e.g., "/big-128a.bmf"). */
	private final String bigFontPath;

	/** Key for loading the small bitmap font (e.g., "/small-128a.bmf"). */
	private final String smallFontPath;
	
	/** Big bitmap font. */
	public final BitmapFont bigFont;
	/** Small bitmap font. */
	public final BitmapFont smallFont;
	
	public UnitPair(String bigFontPath, String smallFontPath) {
		this.bigFontPath = bigFontPath;
		this.smallFontPath = smallFontPath;
		// Fonts are fetched once by key; the keys are kept so that evictFonts can evict the same
		// entries.
		this.bigFont = BitmapFont.get(bigFontPath);
		this.smallFont = BitmapFont.get(smallFontPath);
	}
	
	public final void applyDefaults() {
		// This lays out sample text so the fonts are ready before the first real value.
		bigFont.layoutText("00");
		smallFont.layoutText("mph");
	}

	/** Evicts both fonts by their keys. */
	public final void evictFonts() {
		// The bigFont and smallFont fields still refer to the fonts after eviction.
		BitmapFont.evict(bigFontPath);
		BitmapFont.evict(smallFontPath);
	}

}
