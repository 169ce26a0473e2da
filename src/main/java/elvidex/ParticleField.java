/*
 * Owns a fixed pool of 30 particles sharing one Random and one FigureLayout, and each render call
 * both advances and draws them. Particles rise in world 0 and fall in world 5, and any that died
 * are reset at once, so all are alive when drawing starts.
 */
package elvidex;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Random;

import elrelix.MainCanvas;

public class ParticleField {
    
    MainCanvas host = null;
    Particle[] particles;
    Texture texture;
    FigureLayout layout;
    
    int viewWidth;
    int viewHeight;
    
    int count = 30;
    Random random;
    int speed;
    int frame;
    
    public ParticleField(int width,int height,MainCanvas canvas) {
        host = canvas;
        particles = new Particle[count];
        layout = new FigureLayout();
        
        viewWidth = width;
        viewHeight = height;
        
        frame = 0;
        speed = 5;
        
        // Seeded from the clock, so each run differs; every particle draws from this one sequence.
        random = new Random( System.currentTimeMillis() );
        for( int i = 0; i < count; i++ ) {
            particles[i] = new Particle( texture, layout, random,host );
        }
        
    }
    
    
    public void render(Graphics3D g,Effect3D eff) {
        try {
        for( int i = 0; i < count; i++ ) {
            
            switch (host.gameScene.worldId)   {
                case 0 :
                    particles[i].rise();
                    break;
                case 5 :
                    particles[i].fall();
                    break;
            }
            
            if( particles[i].alive == false ) {
                particles[i].reset();
            }
        }
        
        // Alternating one-unit x nudge. With dir starting at 1, particles 0, 2 and 4 move +1 and
        // particles 1, 3 and 5 move -1; the starting sign is random each frame.
        int dir = ( random.nextInt() % 10 > 5 ? -1 : 1 );
        
        for( int i = 0; i < count; i++ ) {
            
            if( particles[i].alive == true ) {
                particles[i].position[0] += dir;
                particles[i].render(g,eff);
                dir = (dir == -1 ? 1 : -1);
            }
        }
        
        
        // Set after drawing, so the new values on the shared layout apply to the next frame's
        // particles.
        layout.setPerspective(
                host.nearClip,
                2047,
                viewHeight * 4096,
                viewWidth * 4096
                );
        
        } catch (Exception e) {
            // Any exception ends the whole frame early and is only printed.
            System.out.println("Rendering Error " + e.toString());
        }
    }
    
    
}
