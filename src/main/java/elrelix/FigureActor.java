/*
 * Holds one MascotCapsule figure with its layout, an optional texture and an optional action
 * table. It also keeps position, rotation and scale in the engine's fixed-point units, where 4096
 * is 1.0. reset restores identity transforms and default values and binds the texture and action
 * data, while the setters only store values. renderAt and advance both rebuild the model transform
 * from those values, combine it with a view transform, push it to the layout and pose the figure.
 * render then draws the figure through that layout.
 */
package elrelix;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Wraps a 3D model (with optional texture & action) for rendering
 * via micro3d.v3 APIs.
 */
public class FigureActor {
		AffineTrans transform = null;
		AffineTrans rotation = null;
		AffineTrans translation = null;
		AffineTrans scaling = null;
		/**
		 * A reused 3x4 matrix, refilled on each transform rebuild with an identity rotation part
		 * and the position as its last column.
		 */
		private int[][] translationMatrix = new int[3][4];
		private int rotX, rotY, rotZ;
		private int posX, posY, posZ;
		private int scaleX, scaleY, scaleZ;
		public boolean visible = false;
		Figure figure=null;
		FigureLayout layout = null;
		Texture texture = null;
		Texture[] textures;
		ActionTable actionTable = null;
		public int  endFrame;
		public int  startFrame;
		public int  frame ;
		/**
		 * When true, the next renderAt keeps the current frame instead of deriving it from time.
		 * Both renderAt and advance clear the flag, so a lock lasts for one call.
		 */
		public boolean animLocked;
		private int frameCount;
		private int fps;
		public boolean hasActions;
		public boolean hasTexture;
		private int action;
		private int actionCount;

		/**
		 * Any failure while loading the model, texture or action data, including failures inside
		 * reset, is rethrown as FeatureUnavailableException carrying the original exception's
		 * text.
		 */
		public FigureActor(String modelPath, String texturePath, String actionPath, int texFlag) throws FeatureUnavailableException {
			try {
				layout = new FigureLayout();
				figure = new Figure(modelPath);
				if (texturePath==null) {hasTexture = false; texture = null;}
				else 
				{
					texture = new Texture(texturePath, true);
					hasTexture= true;
				}			
				if (actionPath==null) { hasActions = false; actionTable = null;}
				else
				{
					actionTable = new ActionTable(actionPath);
					hasActions = true;
				}
				// Initialize 3D parameters
				reset();
			}
			catch (Exception e)
			{
				throw new FeatureUnavailableException(e.toString());
			}
		}
		public FigureActor(String modelPath, Texture texture, String actionPath) throws FeatureUnavailableException {
			try {
				layout = new FigureLayout();
				figure = new Figure(modelPath);
				if (texture==null) {hasTexture = false; this.texture = null;}
				else 
				{
					this.texture = texture;
					hasTexture= true;
				}			
				if (actionPath==null) { hasActions = false; actionTable = null;}
				else
				{
					actionTable = new ActionTable(actionPath);
					hasActions = true;
				}
				// Initialize 3D parameters
				reset();
				}
			catch (Exception e)
			{
				throw new FeatureUnavailableException(e.toString());
			}
		}
		/**
		 * Both constructors call this only after the figure, texture and action table exist,
		 * because it binds them. Scale starts at 4096 on every axis, which is unit scale.
		 */
		public void reset()
		{
			// Reset transforms
			transform = new AffineTrans();
			rotation = new AffineTrans();
			translation = new AffineTrans();
			scaling = new AffineTrans();
			transform.setIdentity();
			rotation.setIdentity();
			translation.setIdentity();
			scaling.setIdentity();


			// Reset parameters
			rotX = 0;
			rotY = 0;
			rotZ = 0;
			posX = 0;
			posY = 0;
			posZ = 0;
			scaleX = 4096;
			scaleY = 4096;
			scaleZ = 4096;	
			
			// Reset image(s) and action table
			if (hasTexture)
			{
				if (textures!=null) figure.setTexture(textures);
				else figure.setTexture(texture);
			}
			if (hasActions)
			{
				frame = 0;
				// The code treats action-table frame values as scaled by 65536, so 1310720 gives
				// 20 frames. renderAt and advance multiply by 65536 again when they pose the
				// figure.
				frameCount = actionTable.getNumFrames(0)/65536;
				fps = 15;
				endFrame = frameCount;
				startFrame = 0;
				action = 0;
				actionCount = actionTable.getNumActions();			
			}
			else
			{
				frame = 0;
				frameCount = 0;
				fps = 0;
				startFrame = 0;
				endFrame = 0;
				action = 0;
				actionCount = 0;				
			}
		}
		public void setCenter (int x, int y)
		{
			layout.setCenter(x,y);
		}
		public void setScale (int x, int y, int z)
		{
			scaleX = x;
			scaleY = y;
			scaleZ = z;
		}
		/**
		 * Width and height are multiplied by 4096 before they reach the layout. Any exception is
		 * printed and swallowed, so the caller never receives one.
		 */
		public void setPerspective (int near,int far, int width, int height) throws ValueNotSupportedException
		{
			try {
				layout.setPerspective(near, far, width*4096, height*4096);
			}
			catch (Exception e)
			{
				System.out.println("Bad command ");
			}
		}
		public void setRotationX (int angle)
		{
			// Converts degrees to a 4096-unit full turn. For example, 90 gives 90 * 4096 / 360 =
			// 1024, and 450 first wraps to 90. A value of -90 stays negative and gives -1024.
			rotX = (angle % 360)  * 4096  / 360;
		}
		public void setRotationY (int angle)
		{
			rotY = (angle % 360) * 4096 / 360;
		}
		public void setPosX (int x)
		{
			posX = x;
		}
		public void setPosY (int y)
		{
			posY = y;
		}
		public void setPosZ (int z)
		{
			posZ = z;
		}
		public int getPosX ()  {return posX;} 
		public int getPosY ()  {return posY;} 
		public int getPosZ ()  {return posZ;} 
		
		/**
		 * Each mul(a, transform) premultiplies, so the result is view * translation * Rz * Ry * Rx
		 * * scale. A model point is therefore scaled first, then rotated about X, Y and Z, moved
		 * to the position, and finally placed in view space.
		 */
		public void renderAt(AffineTrans viewTransform, long elapsed)
		{
			try {
				transform.setIdentity();
				translation.setIdentity();
				scaling.setIdentity();
				scaling = new TransformFactory().scale(scaleX,scaleY,scaleZ);
				transform.mul(scaling, transform);
				// Apply x rotation
				rotation.setIdentity();
				rotation.setRotation(new Vector3D(4096, 0, 0), rotX);
				transform.mul(rotation, transform);
				// Apply y rotation
				rotation.setIdentity();
				rotation.setRotation(new Vector3D(0, 4096, 0), rotY);
				transform.mul(rotation, transform);
				// Apply z rotation
				rotation.setIdentity();
				rotation.setRotation(new Vector3D(0, 0, 4096), rotZ);
				transform.mul(rotation, transform);	
				translationMatrix[0][0] = 4096;
				translationMatrix[0][1] = 0;
				translationMatrix[0][2] = 0;
				translationMatrix[0][3] = posX;
				translationMatrix[1][0] = 0;
				translationMatrix[1][1] = 4096;
				translationMatrix[1][2] = 0;
				translationMatrix[1][3] = posY;
				translationMatrix[2][0] = 0;
				translationMatrix[2][1] = 0;
				translationMatrix[2][2] = 4096;
				translationMatrix[2][3] = posZ;
				translation.set(translationMatrix);
				transform.mul(translation, transform);
				transform.mul(viewTransform,transform);
				layout.setAffineTrans(transform);
				if (this.hasActions)
					{				
						// Derive the frame from the elapsed time unless the animation is locked
						if (!animLocked)
						{
							// With fps 15 each frame lasts 1000 / 15 = 66 ms. So elapsed 1000
							// gives 1000 / 66 = 15, and with endFrame 20 and startFrame 0 that
							// becomes 15 % 20 = 15. If endFrame equals startFrame, the modulo
							// throws ArithmeticException, which the catch below prints.
							frame = (int) ((elapsed / (1000 / fps)) % (endFrame - startFrame));
						}
						animLocked = false;
						if (frame >= endFrame) frame = startFrame;
						figure.setPosture(actionTable, action, frame * 65536);
					}
			}
			catch (Exception e)
			{
				System.out.println("We are caught here " + e.toString());
			}
		}
		/**
		 * Rebuilds the same transform as renderAt, but advances the animation by exactly one frame
		 * per call regardless of time. It has no exception handling of its own.
		 */
		public void advance(AffineTrans viewTransform)
		{
			transform.setIdentity();
			translation.setIdentity();
			scaling.setIdentity();
			scaling = new TransformFactory().scale(scaleX,scaleY,scaleZ);
			transform.mul(scaling, transform);
			// Apply x rotation
			rotation.setIdentity();
			rotation.setRotation(new Vector3D(4096, 0, 0), rotX);
			transform.mul(rotation, transform);
			// Apply y rotation
			rotation.setIdentity();
			rotation.setRotation(new Vector3D(0, 4096, 0), rotY);
			transform.mul(rotation, transform);
			// Apply z rotation
			rotation.setIdentity();
			rotation.setRotation(new Vector3D(0, 0, 4096), rotZ);
			transform.mul(rotation, transform);	
			translationMatrix[0][0] = 4096;
			translationMatrix[0][1] = 0;
			translationMatrix[0][2] = 0;
			translationMatrix[0][3] = posX;
			translationMatrix[1][0] = 0;
			translationMatrix[1][1] = 4096;
			translationMatrix[1][2] = 0;
			translationMatrix[1][3] = posY;
			translationMatrix[2][0] = 0;
			translationMatrix[2][1] = 0;
			translationMatrix[2][2] = 4096;
			translationMatrix[2][3] = posZ;
			translation.set(translationMatrix);
			transform.mul(translation, transform);
			transform.mul(viewTransform,transform);
			layout.setAffineTrans(transform);
			if (this.hasActions)
			{				
				// Step one frame, wrapping back to the start frame
				frame ++;
					animLocked = false;
					if (frame >= endFrame) frame = startFrame;
					figure.setPosture(actionTable, action, frame * 65536);
					
			}
		}
		
		/**
		 * The posX and posY parameters shadow the position fields and are passed straight to
		 * renderFigure. The figure is drawn with whatever transform renderAt or advance last set
		 * on the layout.
		 */
		public void render (Graphics3D g3D, int posX, int posY, Effect3D effect)
		{
			g3D.renderFigure(figure, posX, posY, layout, effect);
		}
		public int getFrame () { return frame; }
		public int getFrameCount () { return frameCount; }
}
