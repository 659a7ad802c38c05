/*
 * Loads the game's PNG resources into static fields, so every instance and every load method share
 * one cache, and each step reads only images not yet cached. Each loader returns 1 on success and
 * -1 on failure; a failed step keeps whatever it already loaded, so calling it again fetches just
 * the missing images. Several steps first release an image held for another step (animatu,
 * kukuxumusu or page) and request garbage collection, so that image stays gone unless its loader
 * runs again.
 */
import javax.microedition.lcdui.Image;

public final class ImageCache {
    static Image animatuImage = null;
    static Image kukuxumusuImage = null;
    static Image mediaImage;
    static Image pageImage = null;
    static Image titleImage = null;
    static Image propsImage = null;
    static Image spritesImage = null;
    static Image playerImage = null;
    static Image sideImage;
    static Image backgroundImage;
    static Image arrowImage;
    static Image uImage;
    static Image tankerFramesImage;
    static Image machineImage = null;
    static Image shopImage;
    static Image paloImage = null;
    static Image bucketImage = null;

    // Resets the shared images; the media image is kept.
    public ImageCache() {
        animatuImage = null;
        kukuxumusuImage = null;
        pageImage = null;
        titleImage = null;
        propsImage = null;
        spritesImage = null;
        playerImage = null;
        sideImage = null;
        backgroundImage = null;
        arrowImage = null;
        uImage = null;
        tankerFramesImage = null;
        machineImage = null;
        shopImage = null;
        paloImage = null;
        bucketImage = null;
    }

    public final int loadAnimatu() {
        try {
            // A second call finds the image cached and returns 1 without reading the resource
            // again.
            if (animatuImage == null) {
                animatuImage = Image.createImage("/animatu.png");
            }
            return 1;
        } catch (Exception ex) {
            return -1;
        }
    }

    public final int loadKukuxumusu() {
        try {
            if (kukuxumusuImage == null) {
                kukuxumusuImage = Image.createImage("/kukuxumusu.png");
            }
            return 1;
        } catch (Exception ex) {
            return -1;
        }
    }

    public final int loadMedia() {
        try {
            // Drops the animatu image and asks for collection first, so its memory can be
            // reclaimed before the media image is decoded.
            ImageCache.animatuImage = null;
            System.gc();
            if (ImageCache.mediaImage == null) {
                ImageCache.mediaImage = Image.createImage("/media.png");
            }
            return 1;
        } catch (Exception ex) {
            return -1;
        }
    }

    public final int loadTitle() {
        try {
            ImageCache.animatuImage = null;
            System.gc();
            // The two images load in order; if the first succeeds and the second throws, the first
            // stays cached and -1 is returned.
            if (ImageCache.pageImage == null) {
                ImageCache.pageImage = Image.createImage("/p.png");
            }
            if (ImageCache.titleImage == null) {
                ImageCache.titleImage = Image.createImage("/titulo.png");
            }
            return 1;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Unlike the other loaders there is no try here: loadImage catches each failure and returns
     * null, and success is judged by checking that all six fields are non-null. The bar advances
     * once per image actually loaded plus once at the end, so with nothing cached it moves seven
     * times, and with everything cached it moves once.
     */
    public final int loadGameImages(ProgressBar progressBar, MilkGameCanvas canvas) {
        ImageCache.kukuxumusuImage = null;
        System.gc();
        if (ImageCache.propsImage == null) {
            ImageCache.propsImage = this.loadImage(progressBar, canvas, "/o.png");
        }
        if (ImageCache.spritesImage == null) {
            ImageCache.spritesImage = this.loadImage(progressBar, canvas, "/v.png");
        }
        if (ImageCache.playerImage == null) {
            ImageCache.playerImage = this.loadImage(progressBar, canvas, "/h.png");
        }
        if (ImageCache.machineImage == null) {
            ImageCache.machineImage = this.loadImage(progressBar, canvas, "/m.png");
        }
        if (ImageCache.paloImage == null) {
            ImageCache.paloImage = this.loadImage(progressBar, canvas, "/palo.png");
        }
        if (ImageCache.bucketImage == null) {
            ImageCache.bucketImage = this.loadImage(progressBar, canvas, "/c.png");
        }
        progressBar.advance();
        return ImageCache.propsImage != null && ImageCache.spritesImage != null && ImageCache.playerImage != null && ImageCache.machineImage != null && ImageCache.paloImage != null && ImageCache.bucketImage != null ? 1 : -1;
    }

    public final int loadBoardImages() {
        try {
            // Releases the page image that loadTitle loaded before the six board images are read.
            ImageCache.pageImage = null;
            System.gc();
            if (ImageCache.backgroundImage == null) {
                ImageCache.backgroundImage = Image.createImage("/b.png");
            }
            if (ImageCache.shopImage == null) {
                ImageCache.shopImage = Image.createImage("/t.png");
            }
            if (ImageCache.arrowImage == null) {
                ImageCache.arrowImage = Image.createImage("/e.png");
            }
            if (ImageCache.sideImage == null) {
                ImageCache.sideImage = Image.createImage("/pan.png");
            }
            if (ImageCache.uImage == null) {
                ImageCache.uImage = Image.createImage("/u.png");
            }
            if (ImageCache.tankerFramesImage == null) {
                ImageCache.tankerFramesImage = Image.createImage("/hu.png");
            }
            return 1;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Advances the bar right after each image and calls serviceRepaints, which makes the canvas
     * paint before the next load starts, so progress shows during loading. On any exception it
     * returns null without advancing the bar.
     */
    private Image loadImage(ProgressBar progressBar, MilkGameCanvas canvas, String resource) {
        try {
            Image image = Image.createImage(resource);
            progressBar.advance();
            canvas.repaint();
            canvas.serviceRepaints();
            return image;
        } catch (Exception ex) {
            return null;
        }
    }
}
