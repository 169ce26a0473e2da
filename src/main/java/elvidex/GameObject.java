/*
 * Scene object implementing Screen with empty paint, update and handleInput hooks. The constructor
 * marks it active but not visible, zeroes depth and size, sets scale to 1 and creates empty child
 * and event vectors.
 */
package elvidex;

import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import elrelix.Screen;

public class GameObject implements Screen {
    int kind, state;
    int depth;
    int width, height;
    Vector events;
    boolean active;
    boolean visible;
    Vector children;
    int scale = 1;    
    
    public GameObject(Vector3D pos, int kind)
    {        
        active = true;
        visible = false;
        this.kind = kind;
        depth = 0;
        width = height = 0;
        scale = 1;
        children = new Vector();
        events = new Vector();
    }
    
    public void paint(Graphics g) {
    }
    
    public void update() {
    }
    
    public void handleInput() {
    }    
}
