/*
 * Holds the game's shared image resources as static fields, each opened by name through
 * ResourceFile.open. Most load methods open their resource only when the field is null, so
 * repeated calls reuse it. Each release method calls setTransparent(true) on the held resource and
 * then clears the field, so the next load opens it again. loadCommonImages and loadEffectImages
 * open their files on every call, without the null check.
 */
package unnamed;

public final class Images {
	

	public static ResourceFile smallImage;
	public static ResourceFile backImage;
	public static ResourceFile paiImage;
	public static ResourceFile effectImage;
	public static ResourceFile chooseImage;
	public static ResourceFile playBgImage;
	public static ResourceFile snapImage;
	public static ResourceFile headImage;
	public static ResourceFile bodyImage;
	public static ResourceFile activeImage;
	public static ResourceFile gameMenuImage;
	public static ResourceFile spareImage;
	/**
	 * Short resource names; menuBank picks the last entry.
	 */
	public static final String[] imageNames =
		{ "an", "an1", "an2", "cl", "cl1", "cl2", "ds", "ds1", "gy", "gy1", "gy2",
		  "lxr", "lxr2", "lyf", "lyf1", "lzx", "lzx1", "sq", "sq1", "tx", "tx1",
		  "xtf", "xtf1", "ym", "ym1", "zaf", "zdh" };

	


	public static ResourceFile[] images;
	/**
	 * Index of the last name, 26 for the 27 names listed.
	 */
	public static final int menuBank = imageNames.length - 1;

/**
 * Reopens back and small on each call, while head is opened only if not already held.
 */
public static void loadCommonImages() {
	backImage = ResourceFile.open("back", 1);
	smallImage = ResourceFile.open("small", 45);
	loadHeadImage();
}
public static void loadEffectImages() {
	paiImage = ResourceFile.open("pai", -1);
	effectImage = ResourceFile.open("effect", 13);
}
	public static void loadPlayBgImage() {
		if (playBgImage == null)
			playBgImage = ResourceFile.open("playbg", 1);
	}
	/**
	 * setTransparent has to run before the field is cleared, since afterwards the reference is
	 * gone.
	 */
	public static void releasePlayBgImage() {
	if (playBgImage != null) playBgImage.setTransparent(true);
		playBgImage = null;
}
public static void loadGameMenuImage() {
	if (gameMenuImage == null)
		gameMenuImage = ResourceFile.open("gmenu", -1);
}
	public static void releaseGameMenuImage() {
		if (gameMenuImage != null) gameMenuImage.setTransparent(true);
	gameMenuImage = null;
}

	public static void loadSnapImage() {
		if(snapImage == null)
			snapImage = ResourceFile.open("snap", 6);
	}
	public static void releaseSnapImage() {
		if(snapImage != null) snapImage.setTransparent(true);
		snapImage = null;
	}
	public static void loadChooseImage() {
		if(chooseImage == null)
			chooseImage = ResourceFile.open("choose", 9);
	}
	public static void releaseChooseImage() {
		if(chooseImage != null) chooseImage.setTransparent(true);
		chooseImage = null;
	}
	public static void loadHeadImage() {
		if(headImage == null)
			headImage = ResourceFile.open("head", -1);
	}

	public static void releaseHeadImage() {
		if(headImage != null) headImage.setTransparent(true);
		headImage = null;
	}

	public static void loadBodyImage() {
		if(bodyImage == null)
			bodyImage = ResourceFile.open("body", 4);
	}

	public static void releaseBodyImage() {
		if(bodyImage != null) bodyImage.setTransparent(true);
		bodyImage = null;
	}

	public static void loadActiveImage() {
		if(activeImage == null)
			activeImage = ResourceFile.open("active", -1);
	}

	public static void releaseActiveImage() {
		if(activeImage != null) activeImage.setTransparent(true);
		activeImage = null;
	}
}
