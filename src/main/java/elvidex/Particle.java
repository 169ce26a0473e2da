/*
 * One textured primitive, drawn from the canvas sky texture, that the particle field moves each
 * frame. The canvas game scene world id drives it: world 0 starts a particle at height 1 and rises
 * it, and world 5 starts it at 300 and drops it. reset rerolls position and speed once a particle
 * leaves that range, and other worlds draw nothing.
 */
package elvidex;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Random;

import elrelix.MainCanvas;

class Particle {
    
    int[] position = { 0, 0, 0 };
    int[] origin = { 0 };
    int[] colors = { 16777215 };
    int[] shapeLeft = { 20, 20,682, 154, 22, 170, 38, 1 };
    int[] shapeRight = { 20, 20,682, 154, 38, 170, 54, 1 };
    Texture texture;
    boolean alive;
    Random random;
    FigureLayout layout;
    
    int angle = 0;
    
    int speed = 16;
    
    MainCanvas game = null;
    int renderFlags = 83898432;
    Particle(Texture texture, FigureLayout layout, Random random,MainCanvas canvas) {
        
        game = canvas;
        this.texture = texture;
        this.layout = layout;
        this.random = random;
        
        reset();
    }
    
    /**
     * nextInt can be negative and % keeps the sign, so x lands in -81..81 before the dir flip.
     * nextInt() % 10 > 5 holds only for 6..9, so dir is -1 less often than 1.
     */
    void reset() {
        random.nextInt();
        random.nextInt();
        random.nextInt();
        
        int dir = (random.nextInt() % 10 > 5 ? -1 : 1);
        position[0] = (random.nextInt() % 82) * dir;
        
        // Worlds other than 0 and 5 keep the previous height.
        switch (game.gameScene.worldId)   {
            case 0 :
                position[1] = 1;
                break;
            case 5 :
                position[1] = 300;
                break;
        }
        
        
        dir = (random.nextInt() % 10 > 5 ? -1 : 1);
        if (dir <= 0) {
            position[2] = (random.nextInt() % 4) * dir;
        } else {
            position[2] = (random.nextInt() % 3) * dir;
        }
        if (position[2] > 0) {
            position[2] += (random.nextInt() % 512);
        } else {
            position[2] -= (random.nextInt() % 512);
        }
        
        // With negative z the speed is 16 minus -9..9, so 7..25 per step; otherwise it is 8 plus
        // -4..4, so 4..12.
        if (position[2] < 0) {
            speed = 16 - (random.nextInt() % 10);
        } else {
            speed = 8 + (random.nextInt() % 5);
        }
        alive = true;
    }
    
    void render(Graphics3D g, Effect3D eff) {
        
        if (game.gameScene.worldId ==  0) {
            g.renderPrimitives(game.skyTexture, 100+position[0], 0, layout, eff, renderFlags, 1, position, origin, shapeRight, colors);
            
            
        }else if (game.gameScene.worldId == 5) {
            g.renderPrimitives(game.skyTexture, 100+position[0], 0, layout, eff, renderFlags, 1, position, origin, shapeLeft, colors);
        }
    }
    
    void fall() {
        
        if (alive == false) {
            return;
        }
        
        position[1] -= speed;
        
        angle = ((angle - 5) % 360) * 4096 / 360;
        
        // Reaching height 0 or below ends the particle, and the field resets it in the same frame.
        if (position[1] <= 0) {
            alive = false;
            return;
        }
    }
    
    void rise() {
        
        if (alive == false) {
            return;
        }
        
        position[1] += speed;
        
        angle = ((angle + 5) % 360) * 4096 / 360;
        
        // Mirror of fall: the particle ends at height 300 or above.
        if (position[1] >= 300) {
            alive = false;
            return;
        }
    }
    
}
