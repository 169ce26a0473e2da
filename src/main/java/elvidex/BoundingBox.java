/*
 * Axis-aligned box made from a centre point and a size vector, with an overlap test against
 * another box. The constructor and setPosition shift the stored position by half the size, and
 * intersects then compares ranges on each axis of both boxes.
 */
package elvidex;

import com.mascotcapsule.micro3d.v3.Vector3D;

public class BoundingBox {
    
    Vector3D tmpMin , tmpMax;
    Vector3D position, size;
    Vector3D tmpPos, tmpSize;
    
    /**
     * Stores references to pos and dim, not copies, so the half-size shift below also changes the
     * caller's pos vector. An exception is only printed and leaves the fields as far as they were
     * set.
     */
    public BoundingBox(Vector3D pos, Vector3D dim,int i) {
        
        try {
            tmpMin = new Vector3D(0, 0, 0);
            tmpMax = new Vector3D(0, 0, 0);
            
            position = new Vector3D(0, 0, 0);
            size = new Vector3D(0, 0, 0);
            tmpPos = new Vector3D(0, 0, 0);
            tmpSize = new Vector3D(0, 0, 0);
            
            position = pos;
            size = dim;
            position.setX(position.getX() - (size.getX() >> 1));
            position.setY(position.getY() - (size.getY() >> 1));
            position.setZ(position.getZ() - (size.getZ() >> 1));
            
        } catch (Exception ex) {
            System.out.println("What the hell"+ex.toString());
        }
        
    }
    
    /**
     * Treats each box as position ± size on every axis and returns false at the first axis that
     * separates them. For example, x 6..14 (position 10, size 4) against 17..23 (position 20, size
     * 3) fails at 14 < 17. Touching edges still count as overlap.
     */
    public boolean intersects(BoundingBox other) {
        
        
        Vector3D otherPosition = other.getPosition();
        Vector3D otherSize = other.getSize();
        
        if( position.getX() + size.getX() <
                otherPosition.getX() - otherSize.getX() )    { return( false ); }
        
        if( position.getY() + size.getY() <
                otherPosition.getY() - otherSize.getY() )    { return( false ); }
        
        if( position.getZ() + size.getZ() <
                otherPosition.getZ() - otherSize.getZ() )    { return( false ); }
        
        if( position.getX() - size.getX() >
                otherPosition.getX() + otherSize.getX() )    { return( false ); }
        
        if( position.getY() - size.getY() >
                otherPosition.getY() + otherSize.getY() )    { return( false ); }
        
        if( position.getZ() - size.getZ() >
                otherPosition.getZ() + otherSize.getZ() )    { return( false ); }
        
        return( true );
    }
    
    public Vector3D getPosition() {
        return position;
    }
    
    public Vector3D getSize() {
        return size;
    }
    
    /**
     * Mode i picks the shift: 3 moves every axis back by half the size, 1 moves only x forward by
     * half, and any other value stores the vector as given. With x 100 and size 20, mode 3 gives
     * 90 and mode 1 gives 110; the passed vector is changed in place.
     */
    public void setPosition(Vector3D position,int i) {
        this.position = position;
        if(i ==  3 ) {
            this.position.setX(position.getX() - (size.getX() >> 1));
            this.position.setY(position.getY() - (size.getY() >> 1));
            this.position.setZ(position.getZ() - (size.getZ() >> 1));
        }
        if(i==1)
        {
            this.position.setX(position.getX()+(size.getX() >> 1));
        }
    }
    
    public void setSize(Vector3D size) {
        this.size = size;
    }
    
}
