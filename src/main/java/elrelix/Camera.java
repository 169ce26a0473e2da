/*
 * Builds a MascotCapsule view transform: a lookAt matrix from the stored eye, center and up
 * vectors, then pitch, yaw and roll rotations and an x/y/z translation. Setters only store values,
 * and nothing takes effect until buildView rebuilds every matrix and returns the shared view
 * object.
 */
package elrelix;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public class Camera {

	private int[][] matrix=new int[3][4];

  private int pitch = 0, yaw = 0, roll = 0;
  private AffineTrans translation=new AffineTrans();
  private AffineTrans rotation=new AffineTrans();
  private AffineTrans combined=new AffineTrans();

  AffineTrans view;
  private Vector3D eye;
  private Vector3D center;

  private Vector3D up;
  private int x=0,y=0,z=0;
  
  Camera(Vector3D eye,Vector3D center,Vector3D up){
    
    translation.setIdentity();
    rotation.setIdentity();
    combined.setIdentity();

    view=new AffineTrans();
    view.setIdentity();
    this.eye=eye;
    this.center=center;
    this.up=up;
  }

  public void reset(){
    x=0;y=0;z=0;
    pitch = 0; yaw = 0; roll = 0;

    translation.setIdentity();
    rotation.setIdentity();
    combined.setIdentity();
    view.setIdentity();
  }

  // Angles are given in degrees and stored in 4096-per-turn units
  public void setPitch(int pitch)
  {
    // The modulo keeps the product small: 450 becomes 90, and 90*4096/360 = 1024, a quarter turn.
    // An input of -90 gives -1024.
    pitch %= 360;
    this.pitch = (pitch * 4096) / 360;
  }

  public void setYaw(int yaw)
  {
    yaw %= 360;
    this.yaw = (yaw * 4096) / 360;
  }

  public void setX(int x)
  {
    this.x = x;
  }

  public void setY(int y)
  {
    this.y = y;
  }

  public void setZ(int z)
  {
    this.z = z;
  }

  public AffineTrans buildView()
  {
    // Every working matrix is reset first so that repeated calls do not pile up earlier rotations
    // or offsets.
    view.setIdentity();
    translation.setIdentity();
    rotation.setIdentity();
    combined.setIdentity();
    view.lookAt(eye,center,up);

    rotation.setIdentity();
    rotation.setRotation(new Vector3D(4096, 0, 0), pitch);
    // mul(a, b) stores a*b, so each later factor goes on the left and combined ends as translation
    // * roll * yaw * pitch.
    combined.mul(rotation, combined);

    rotation.setIdentity();
    rotation.setRotation(new Vector3D(0, 4096, 0), yaw);
    combined.mul(rotation, combined);

    rotation.setIdentity();
    rotation.setRotation(new Vector3D(0, 0, 4096), roll);
    combined.mul(rotation, combined);

    // A fixed-point pure translation, with 4096 on the diagonal as 1.0 and x, y and z in the last
    // column.
    matrix[0][0]=  4096;matrix[0][1]=0;matrix[0][2]=0;matrix[0][3]=x;
    matrix[1][0]=0;matrix[1][1]=4096;matrix[1][2]=0;matrix[1][3]= y;
    matrix[2][0]=0;matrix[2][1]=0;matrix[2][2]= 4096;matrix[2][3]=z;
    translation.set(matrix);
    combined.mul(translation, combined);
    view.mul(view, combined);
    return view;
  }

  /**
   * Alters the eye vector passed to the constructor, since only its reference is kept; the move
   * shows on the next buildView.
   */
  public void moveZ(int distance)
  {
	  eye.setZ(eye.getZ() + distance);
  }
}
