import javax.microedition.lcdui.Image;

public final class ImageCache {
    static Image animatuImage = null;
    static Image kukuxumusuImage = null;
    static Image mediaImage;
    static Image pageImage = null;
    static Image titleImage = null;
    static Image oImage = null;
    static Image spritesImage = null;
    static Image hImage = null;
    static Image panImage;
    static Image bImage;
    static Image eImage;
    static Image uImage;
    static Image huImage;
    static Image mImage = null;
    static Image tImage;
    static Image paloImage = null;
    static Image cImage = null;

    // Resets the shared images; the media image is kept.
    public ImageCache() {
        animatuImage = null;
        kukuxumusuImage = null;
        pageImage = null;
        titleImage = null;
        oImage = null;
        spritesImage = null;
        hImage = null;
        panImage = null;
        bImage = null;
        eImage = null;
        uImage = null;
        huImage = null;
        mImage = null;
        tImage = null;
        paloImage = null;
        cImage = null;
    }

    public final int loadAnimatu() {
        try {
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

    public final int loadGameImages(ProgressBar progressBar, MilkGameCanvas canvas) {
        ImageCache.kukuxumusuImage = null;
        System.gc();
        if (ImageCache.oImage == null) {
            ImageCache.oImage = this.loadImage(progressBar, canvas, "/o.png");
        }
        if (ImageCache.spritesImage == null) {
            ImageCache.spritesImage = this.loadImage(progressBar, canvas, "/v.png");
        }
        if (ImageCache.hImage == null) {
            ImageCache.hImage = this.loadImage(progressBar, canvas, "/h.png");
        }
        if (ImageCache.mImage == null) {
            ImageCache.mImage = this.loadImage(progressBar, canvas, "/m.png");
        }
        if (ImageCache.paloImage == null) {
            ImageCache.paloImage = this.loadImage(progressBar, canvas, "/palo.png");
        }
        if (ImageCache.cImage == null) {
            ImageCache.cImage = this.loadImage(progressBar, canvas, "/c.png");
        }
        progressBar.advance();
        return ImageCache.oImage != null && ImageCache.spritesImage != null && ImageCache.hImage != null && ImageCache.mImage != null && ImageCache.paloImage != null && ImageCache.cImage != null ? 1 : -1;
    }

    public final int loadBoardImages() {
        try {
            ImageCache.pageImage = null;
            System.gc();
            if (ImageCache.bImage == null) {
                ImageCache.bImage = Image.createImage("/b.png");
            }
            if (ImageCache.tImage == null) {
                ImageCache.tImage = Image.createImage("/t.png");
            }
            if (ImageCache.eImage == null) {
                ImageCache.eImage = Image.createImage("/e.png");
            }
            if (ImageCache.panImage == null) {
                ImageCache.panImage = Image.createImage("/pan.png");
            }
            if (ImageCache.uImage == null) {
                ImageCache.uImage = Image.createImage("/u.png");
            }
            if (ImageCache.huImage == null) {
                ImageCache.huImage = Image.createImage("/hu.png");
            }
            return 1;
        } catch (Exception ex) {
            return -1;
        }
    }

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
