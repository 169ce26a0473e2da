/*
 * Keeps the in-game score and a four-slot item inventory, and draws both over a HUD strip at the
 * bottom of the screen. addItem adds to a slot and makes it the selected one. paint shows only the
 * selected slot, bright when its count is positive and greyed when it is not, and skips the
 * inventory while the canvas is in tutorial mode. reset and loadImages zero the counts;
 * GameFlowScreen also zeroes them directly before a level starts.
 */
package elvidex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import elrelix.MainCanvas;

public class Hud
{

    public int score;

    public int finalScore;

    public int selectedItem;

    /**
     * Item counts by slot. Slot 2 stores three units per pickup and is shown divided by 3.
     */
    public int[] counts = new int[4];

    public MainCanvas game;

    public Image hudImage;

    /**
     * Slots 0 and 1 use the same image.
     */
    public Image[] itemImages = new Image[4];

    /**
     * Greyed variants drawn when the selected slot's count is not positive.
     */
    public Image[] dimItemImages = new Image[4];

    public Hud(MainCanvas mainCanvas)
    {
        this.game = mainCanvas;
        loadImages();
    }

    public void loadImages() {
        // If any load throws, the images after it stay null.
        try {
            selectedItem = 0;
            this.counts[0] = 0;
            this.counts[1] = 0;
            this.counts[2] = 0;
            this.counts[3] = 0;
            hudImage = Image.createImage("/HUD.png");
            itemImages[0] = Image.createImage("/Inventory_Electric.png");
            itemImages[1] = Image.createImage("/Inventory_Electric.png");
            itemImages[2] = Image.createImage("/Inventory_Missiles.png");
            itemImages[3] = Image.createImage("/Inventory_Paddle_H.png");
            dimItemImages[0] = Image.createImage("/Inventory_Electric_g.png");
            dimItemImages[1] = Image.createImage("/Inventory_Electric_g.png");
            dimItemImages[2] = Image.createImage("/Inventory_Missiles_g.png");
            dimItemImages[3] = Image.createImage("/Inventory_Paddle_H_g.png");
        } catch(Exception e) {
        }
    }

    public void addItem(int itemIndex) {
        this.selectedItem = itemIndex;
        // Slot 2 gains 3 per pickup; two pickups give counts[2] = 6, which is drawn as 2.
        if(itemIndex == 2) {
            this.counts[itemIndex] += 3;
        } else{
            this.counts[itemIndex] ++;
        }
    }

    public void paint(Graphics g) {
        // An exception from any drawing step ends this frame's HUD drawing without being reported.
        try {
            // The strip is centred horizontally, with its centre at screenHeight minus its height
            // plus 16.
            g.drawImage(hudImage, MainCanvas.screenWidth/2, MainCanvas.screenHeight - hudImage.getHeight() +16, Graphics.VCENTER | Graphics.HCENTER);
            // Draw selected item and its count unless inTutorial is set
            if (!game.inTutorial) {
                if (counts[selectedItem] > 0) {
                    g.drawImage(itemImages[selectedItem], MainCanvas.screenWidth/2 + 30, MainCanvas.screenHeight - 10, Graphics.VCENTER | Graphics.HCENTER);
                    if(selectedItem == 2) {
                        // Divides the stored units back by 3 using integer division; for example,
                        // 7 units show as 2.
                        TextRenderer.drawLocalized(
                                ""+counts[selectedItem]/3,
                                (MainCanvas.screenWidth/2 + 50),
                                MainCanvas.screenHeight - 15,
                                g,
                                2
                        );
                    } else{
                        TextRenderer.drawLocalized(
                                ""+counts[selectedItem],
                                (MainCanvas.screenWidth/2 + 50),
                                MainCanvas.screenHeight - 15,
                                g,
                                2
                        );
                    }
                } else {
                    g.drawImage(dimItemImages[selectedItem], MainCanvas.screenWidth/2 + 30, MainCanvas.screenHeight - 10, Graphics.VCENTER | Graphics.HCENTER);
                    TextRenderer.drawLocalized(
                            ""+counts[selectedItem],
                            (MainCanvas.screenWidth/2 + 50),
                            MainCanvas.screenHeight - 15,
                            g,
                            2
                    );
                }
            }
                // The score is drawn in tutorial mode too.
                TextRenderer.drawLocalized(
                        "" + score,
                        2 + TextRenderer.measureWidth(""+score),
                        MainCanvas.screenHeight + TextRenderer.charHeight - (hudImage.getHeight() - 3),
                        g,
                        2
                );

        } catch(Exception e) {}
    }

    /**
     * Clears the inventory and the selection but leaves the score untouched.
     */
    public void reset() {
        selectedItem = 0;
        this.counts[0] = 0;
        this.counts[1] = 0;
        this.counts[2] = 0;
        this.counts[3] = 0;
    }
}
