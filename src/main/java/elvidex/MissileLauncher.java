/*
 * Runs the falling power-up pickups, a rising electric charge and three missile launcher models
 * for one play screen, all drawn as Mascot Capsule figures. initialize loads the charge model and
 * launchers and builds a box and aim vector for each slot. update clears every slot and flag, then
 * calls initialize again. Each handleInput call advances one frame: active slots drop by fallSpeed
 * and move their boxes, a flying missile removes one brick, and an active charge climbs through
 * the bricks. paint then draws what handleInput moved. A slot's model is dereferenced whenever its
 * Active flag is true, so that model field has to be set before the flag is raised.
 */
package elvidex;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Graphics;

import elrelix.FigureActor;
import elrelix.MainCanvas;
import elrelix.Screen;
import elrelix.TransformFactory;

/**
 * Every slot is its own group of seven or eight public fields rather than an array entry, so
 * changing how a slot behaves means editing its block in initialize, handleInput, paint and
 * update.
 */
public class MissileLauncher implements Screen {

  /**
   * Shared game core, read for the paddle X, textures, clip planes, the 3D renderer, balls and the
   * brick field; it must be assigned before initialize runs.
   */
  public elrelix.MainCanvas game;

  /**
   * Units each active slot drops per handleInput call, set to 10 by initialize; a slot at Y 200 is
   * at Y 0 after twenty calls.
   */
  int fallSpeed;

  public elrelix.TransformFactory scene;

  /** Request code raised by this screen; -1 when none. */
  public int pendingRequest = -1;

  // Slot 1: clone power-up
  public elrelix.FigureActor slot1Model;

  /**
   * A slot's X and Z are never changed in this class, and Y only decreases, so a pickup falls
   * straight down from wherever other code placed it.
   */
  public int slot1X;

  public int slot1Y;

  public int slot1Z;

  /**
   * Gates both the fall step in handleInput and the draw in paint; update clears it for every
   * slot.
   */
  public boolean slot1Active;

  /**
   * Built in initialize from the slot's coordinates with size (25, 10, 400); handleInput moves it
   * each frame by passing slot1Aim to setPosition.
   */
  public BoundingBox slot1Collider;

  /**
   * Reused every frame to carry the slot's current X, Y and Z into setPosition, so the fall step
   * allocates no new vector.
   */
  public Vector3D slot1Aim;

  public boolean cloneCollected;

  // Slot 2: small ball power-up
  public elrelix.FigureActor slot2Model;

  public int slot2X;

  public int slot2Y;

  public int slot2Z;

  public boolean slot2Active;

  public BoundingBox slot2Collider;

  public Vector3D slot2Aim;

  public boolean smallBallCollected;

  // Slot 3: power ion power-up
  public elrelix.FigureActor slot3Model;

  public int slot3X;

  public int slot3Y;

  public int slot3Z;

  public boolean slot3Active;

  public BoundingBox slot3Collider;

  public Vector3D slot3Aim;

  public boolean powerIonCollected;

  // Slot 4: level warp power-up
  public elrelix.FigureActor slot4Model;

  public int slot4X;

  public int slot4Y;

  public int slot4Z;

  public boolean slot4Active;

  public BoundingBox slot4Collider;

  public Vector3D slot4Aim;

  public boolean levelWarpCollected;

  // Slot 5: one-up power-up
  public elrelix.FigureActor slot5Model;

  public int slot5X;

  public int slot5Y;

  public int slot5Z;

  public boolean slot5Active;

  public BoundingBox slot5Collider;

  public Vector3D slot5Aim;

  public boolean oneUpCollected;

  // Slot 6: normal ball power-up
  public elrelix.FigureActor slot6Model;

  public int slot6X;

  public int slot6Y;

  public int slot6Z;

  public boolean slot6Active;

  public BoundingBox slot6Collider;

  public Vector3D slot6Aim;

  public boolean flag9;

  // Slot 7: never dropped
  public elrelix.FigureActor slot7Model;

  public int slot7X;

  public int slot7Y;

  public int slot7Z;

  public boolean slot7Active;

  public BoundingBox slot7Collider;

  public Vector3D slot7Aim;

  // Slot 8: accelerate power-up
  public elrelix.FigureActor slot8Model;

  public int slot8X;

  public int slot8Y;

  public int slot8Z;

  public boolean slot8Active;

  public BoundingBox slot8Collider;

  public Vector3D slot8Aim;

  public boolean accelerateCollected;

  // Slot 9: decelerate power-up
  public elrelix.FigureActor slot9Model;

  public int slot9X;

  public int slot9Y;

  public int slot9Z;

  public boolean slot9Active;

  public BoundingBox slot9Collider;

  public Vector3D slot9Aim;

  public boolean decelerateCollected;

  // Slot 10: super charged ion power-up
  public elrelix.FigureActor slot10Model;

  public int slot10X;

  public int slot10Y;

  public int slot10Z;

  public boolean slot10Active;

  public BoundingBox slot10Collider;

  public Vector3D slot10Aim;

  public boolean superIonCollected;

  // Slot 11: charge item, never dropped
  public elrelix.FigureActor slot11Model;

  public int slot11X;

  public int slot11Y;

  public int slot11Z;

  public boolean slot11Active;

  public BoundingBox slot11Collider;

  public Vector3D slot11Aim;

  /** Whether the electric charge is in play. */
  public boolean chargeActive;

  /**
   * Set back to 0 on every frame that slot 11 is falling.
   */
  public int slot11Reset;

  public AffineTrans transform;

  public FigureLayout figureLayout;

  public AffineTrans transformA;

  public AffineTrans transformB;

  public AffineTrans transformC;

  public int chargeTranslation[] = new int[] { -19, 90, 0, -1, 90, 0, -19, -80, 0,
    -1, -80, 0 };

  public int slotTranslation[] = new int[] { 224, 126, 228, 126, 228, 254, 224,
    254 };

  public elrelix.FigureActor chargeModel;

  /**
   * The charge starts at the paddle's X and at Y -160, both at load time and after each reset when
   * it reaches the top.
   */
  public int chargeX;

  public int chargeY;

  public int chargeZ;

  /**
   * Body box of the charge; it and chargeTipCollider share the size (10, 10, 500), but handleInput
   * places the tip box 20 units further along X.
   */
  public BoundingBox chargeCollider;

  public BoundingBox chargeTipCollider;

  /**
   * Set when the charge reaches Y 180, which stops its climb in handleInput and its drawing in
   * paint. Only construction sets it to false; neither initialize nor update clears it.
   */
  public boolean chargeReset = false;

  /**
   * These pickup counters start at zero, and no method here changes them or resets them.
   */
  public int oneUpPickups = 0;

  public int expandPickups = 0;

  public int shrinkPickups = 0;

  public int acceleratePickups = 0;

  public int deceleratePickups = 0;

  public int clonePickups = 0;

  public int chargeItemPickups = 0;

  public int missilePickups = 0;

  public int horizontalPickups = 0;

  public int normalPaddlePickups = 0;

  public int stickyPickups = 0;

  public int normalBallPickups = 0;

  public int powerIonPickups = 0;

  public int superIonPickups = 0;

  public int smallBallPickups = 0;

  // Slot 12: expand paddle power-up
  public elrelix.FigureActor slot12Model;

  public int slot12X;

  public int slot12Y;

  public int slot12Z;

  public boolean slot12Active;

  public BoundingBox slot12Collider;

  public Vector3D slot12Aim;

  public boolean expandCollected;

  public boolean expandPending;

  // Slot 13: shrink paddle power-up
  public elrelix.FigureActor slot13Model;

  public int slot13X;

  public int slot13Y;

  public int slot13Z;

  public boolean slot13Active;

  public BoundingBox slot13Collider;

  public Vector3D slot13Aim;

  public boolean shrinkCollected;

  public boolean flag4;

  // Slot 18: normal paddle power-up
  public elrelix.FigureActor slot18Model;

  public int slot18X;

  public int slot18Y;

  public int slot18Z;

  public boolean slot18Active;

  public BoundingBox slot18Collider;

  public Vector3D slot18Aim;

  public boolean normalPaddleCollected;

  // Slot 14: horizontal paddle power-up
  public elrelix.FigureActor slot14Model;

  public int slot14X;

  public int slot14Y;

  public int slot14Z;

  public boolean slot14Active;

  public BoundingBox slot14Collider;

  public Vector3D slot14Aim;

  public boolean horizontalCollected;

  /**
   * Set back to 0 on every frame that slot 14 is falling.
   */
  public int slot14Reset;

  // Slot 15: horizontal paddle item, never dropped
  public elrelix.FigureActor slot15Model;

  public int slot15X;

  public int slot15Y;

  public int slot15Z;

  public boolean slot15Active;

  public BoundingBox slot15Collider;

  public Vector3D slot15Aim;

  /**
   * Checked after horizontalCollected, so when both are true in the same frame pendingRequest ends
   * up 4 rather than 3.
   */
  public boolean requestFlag4;

  public int slot15Reset;

  // Slot 17: sticky paddle power-up
  public elrelix.FigureActor slot17Model;

  public int slot17X;

  public int slot17Y;

  public int slot17Z;

  public boolean slot17Active;

  public BoundingBox slot17Collider;

  public Vector3D slot17Aim;

  public boolean stickyPending;

  public boolean ballHeld;

  // Slot 16: missile power-up
  public elrelix.FigureActor slot16Model;

  public int slot16X;

  public int slot16Y;

  public int slot16Z;

  public boolean slot16Active;

  public BoundingBox slot16Collider;

  public Vector3D slot16Aim;

  /**
   * Gates drawing all three launchers in paint; cleared once the third launcher has scored a hit.
   */
  public boolean launchersVisible;

  /**
   * While true, handleInput tests the current launcher's box against every brick. initialize
   * rebuilds the launchers only when this is false.
   */
  public boolean missileInFlight;

  /**
   * Three launchers at X 0, -50 and 50, all at Y -150 and Z 230 with rotation X -120.
   */
  public elrelix.FigureActor launcherModels[];

  public BoundingBox launcherColliders[];

  /**
   * Copied from each launcher model's position at build time and used as its collider's position;
   * nothing here moves the colliders afterwards.
   */
  public Vector3D launcherPositions[];

  /**
   * Marks a launcher that has hit a brick; paint skips drawing it. All three are cleared together
   * after the third hit.
   */
  public boolean launcherDestroyed[] = { false, false, false };

  public int launcherCount;

  /**
   * Selects which launcher's collider the missile test uses. It goes 0, 1, 2 as hits land, then
   * becomes -1 after the third.
   */
  public int launcherIndex = 0;

  /**
   * Typical constructor.
   *
   * @param game
   *          your game's core.
   */
  public MissileLauncher(elrelix.MainCanvas game) {
    // Replaced by the camera's view inside initialize unless buildView throws before the
    // assignment.
    this.transform = new AffineTrans();

    this.game = game;
    // game is assigned first because initialize reads its paddle X, textures and clip planes.
    this.initialize();
  }

  /**
   * Called by the constructor and by update. It rebuilds the charge, every slot box and, when no
   * missile is flying, the launchers. If the charge block throws, the catch skips its remaining
   * steps and continues with the slot colliders.
   */
  public void initialize() {
    fallSpeed = 10;
    try {
      chargeX = game.worldState.paddleX;
      chargeY = -160;
      chargeZ = 0;
      chargeModel = new FigureActor(
        "/electric_charge.mbac", game.skyTexture, null);
      chargeModel.setCenter(MainCanvas.screenWidth / 2,
        MainCanvas.screenHeight / 2);
      chargeModel.setPosX(chargeX);
      chargeModel.setPosY(chargeY);
      chargeModel.setPosZ(chargeZ);
      chargeModel.setPerspective(game.nearClip, game.farClip,
        MainCanvas.screenWidth, MainCanvas.screenHeight);

      chargeModel.renderAt(PlayScene.cameraTrans,
        System.currentTimeMillis());

      // Both charge boxes start at the same point; handleInput applies the 20-unit X offset to the
      // tip box on the first active frame.
      chargeCollider = new BoundingBox(new Vector3D(chargeX,
        chargeY, chargeZ), new Vector3D(10, 10, 500), 0);

      chargeTipCollider = new BoundingBox(new Vector3D(
        chargeX, chargeY, chargeZ), new Vector3D(10, 10, 500), 0);
    } catch (Exception ex) {}

    scene = new TransformFactory();

    slot1Aim = new Vector3D();

    // The slot boxes are built at the slots' current coordinates, which are 0 on the first call
    // and wherever the slots last were when update calls this again.
    slot1Collider = new BoundingBox(new Vector3D(slot1X, slot1Y,
      slot1Z), new Vector3D(25, 10, 400), 0);

    slot2Aim = new Vector3D();

    slot2Collider = new BoundingBox(new Vector3D(slot2X, slot2Y,
      slot2Z), new Vector3D(25, 10, 400), 0);

    slot3Aim = new Vector3D();

    slot3Collider = new BoundingBox(new Vector3D(slot3X, slot3Y,
      slot3Z), new Vector3D(25, 10, 400), 0);

    slot4Aim = new Vector3D();

    // Box sizes differ per slot; slot 4's (10, 1, 400) is the narrowest, while slots 1 to 3 use
    // (25, 10, 400).
    slot4Collider = new BoundingBox(new Vector3D(slot4X, slot4Y,
      slot4Z), new Vector3D(10, 1, 400), 0);

    slot5Aim = new Vector3D();

    slot5Collider = new BoundingBox(new Vector3D(slot5X, slot5Y,
      slot5Z), new Vector3D(25, 1, 400), 0);

    slot6Aim = new Vector3D();

    slot6Collider = new BoundingBox(new Vector3D(slot6X, slot6Y,
      slot6Z), new Vector3D(25, 1, 400), 0);

    slot7Aim = new Vector3D();

    slot7Collider = new BoundingBox(new Vector3D(slot7X, slot7Y,
      slot7Z), new Vector3D(25, 1, 400), 0);

    slot8Aim = new Vector3D();

    slot8Collider = new BoundingBox(new Vector3D(slot8X, slot8Y,
      slot8Z), new Vector3D(25, 1, 400), 0);

    slot9Aim = new Vector3D();

    slot9Collider = new BoundingBox(new Vector3D(slot9X, slot9Y,
      slot9Z), new Vector3D(25, 1, 400), 0);

    slot10Aim = new Vector3D();

    slot10Collider = new BoundingBox(new Vector3D(slot10X,
      slot10Y, slot10Z), new Vector3D(25, 1, 400), 0);

    slot11Aim = new Vector3D();

    slot11Collider = new BoundingBox(new Vector3D(slot11X,
      slot11Y, slot11Z), new Vector3D(25, 5, 400), 0);

    slot12Aim = new Vector3D();

    slot12Collider = new BoundingBox(new Vector3D(slot12X,
      slot12Y, slot12Z), new Vector3D(20, 10, 400), 0);

    slot13Aim = new Vector3D();

    // Built 30 units left of slot 13's X, but handleInput re-places it 20 units left on each
    // frame, so the 30 offset holds only until the first fall step.
    slot13Collider = new BoundingBox(new Vector3D(slot13X - 30,
      slot13Y, slot13Z), new Vector3D(15, 10, 400), 0);

    slot14Aim = new Vector3D();

    slot14Collider = new BoundingBox(new Vector3D(slot14X,
      slot14Y, slot14Z), new Vector3D(25, 10, 400), 0);

    slot15Aim = new Vector3D();

    slot15Collider = new BoundingBox(new Vector3D(slot15X,
      slot15Y, slot15Z), new Vector3D(25, 10, 400), 0);

    slot16Aim = new Vector3D();

    slot16Collider = new BoundingBox(new Vector3D(slot16X,
      slot16Y, slot16Z), new Vector3D(25, 5, 400), 0);

    slot17Aim = new Vector3D();

    slot17Collider = new BoundingBox(new Vector3D(slot17X,
      slot17Y, slot17Z), new Vector3D(25, 5, 400), 0);

    slot18Aim = new Vector3D();

    slot18Collider = new BoundingBox(new Vector3D(slot18X,
      slot18Y, slot18Z), new Vector3D(25, 5, 400), 0);

    try {
      transform = game.camera.buildView();
      figureLayout = new FigureLayout();
      // Width and height are shifted left 12 bits, that is multiplied by 4096; a width of 240
      // becomes 983040. The charge and launcher models instead get unshifted sizes through
      // FigureActor.setPerspective.
      figureLayout.setPerspective(game.nearClip, game.farClip,
        MainCanvas.screenWidth << 12,
        MainCanvas.screenHeight << 12);
      transformA = new AffineTrans();
      transformB = new AffineTrans();
      transformC = new AffineTrans();

      // Skipped while a missile is flying, so calling update mid-flight keeps the existing
      // launcher arrays, index and destroyed flags.
      if (!missileInFlight) {

        launcherModels = new FigureActor[3];
        launcherColliders = new BoundingBox[3];
        launcherPositions = new Vector3D[3];
        launcherCount = 0;

        launcherModels[0] = new FigureActor(
          "/Pow upMissile launcher model.mbac", game.skyTexture,
          null);
        launcherModels[0].setCenter(MainCanvas.screenWidth / 2,
          MainCanvas.screenHeight / 2);
        launcherModels[0].setRotationX(-120);
        launcherModels[0].setPosY(-150);
        launcherModels[0].setPosZ(230);
        launcherModels[0].setPosX(0);
        launcherModels[0].setPerspective(game.nearClip,
          game.farClip, MainCanvas.screenWidth,
          MainCanvas.screenHeight);
        launcherModels[0].renderAt(
          PlayScene.cameraTrans,
          System.currentTimeMillis());

        launcherPositions[0] = new Vector3D();
        launcherPositions[0].setX(launcherModels[0].getPosX());
        launcherPositions[0].setY(launcherModels[0].getPosY());
        launcherPositions[0].setZ(launcherModels[0].getPosZ());

        launcherColliders[0] = new BoundingBox(
          launcherPositions[0], new Vector3D(50, 40, 40), 0);

        launcherModels[1] = new FigureActor(
          "/Pow upMissile launcher model.mbac", game.skyTexture,
          null);
        launcherModels[1].setCenter(MainCanvas.screenWidth / 2,
          MainCanvas.screenHeight / 2);
        launcherModels[1].setRotationX(-120);
        launcherModels[1].setPosY(-150);
        launcherModels[1].setPosZ(230);
        launcherModels[1].setPosX(-50);
        launcherModels[1].setPerspective(game.nearClip,
          game.farClip, MainCanvas.screenWidth,
          MainCanvas.screenHeight);
        launcherModels[1].renderAt(
          PlayScene.cameraTrans,
          System.currentTimeMillis());

        launcherPositions[1] = new Vector3D();
        launcherPositions[1].setX(launcherModels[1].getPosX());
        launcherPositions[1].setY(launcherModels[1].getPosY());
        launcherPositions[1].setZ(launcherModels[1].getPosZ());

        launcherColliders[1] = new BoundingBox(
          launcherPositions[1], new Vector3D(50, 40, 40), 0);

        launcherModels[2] = new FigureActor(
          "/Pow upMissile launcher model.mbac", game.skyTexture,
          null);
        launcherModels[2].setCenter(MainCanvas.screenWidth / 2,
          MainCanvas.screenHeight / 2);
        launcherModels[2].setRotationX(-120);
        launcherModels[2].setPosY(-150);
        launcherModels[2].setPosZ(230);
        launcherModels[2].setPosX(50);
        launcherModels[2].setPerspective(game.nearClip,
          game.farClip, MainCanvas.screenWidth,
          MainCanvas.screenHeight);
        launcherModels[2].renderAt(
          PlayScene.cameraTrans,
          System.currentTimeMillis());

        launcherPositions[2] = new Vector3D();
        launcherPositions[2].setX(launcherModels[2].getPosX());
        launcherPositions[2].setY(launcherModels[2].getPosY());
        launcherPositions[2].setZ(launcherModels[2].getPosZ());

        launcherColliders[2] = new BoundingBox(
          launcherPositions[2], new Vector3D(50, 40, 40), 0);

        // When the world reports a capture, the launcher models held by game.playerState are moved
        // to Z 200.
        if (game.worldState.captured) {
          game.playerState.launcherModels[0].setPosZ(200);
          game.playerState.launcherModels[1].setPosZ(200);
          game.playerState.launcherModels[2].setPosZ(200);
        }
      }
    } catch (Exception ex) {}
  }

  /**
   * Despite the name, this steps one frame of simulation: slots fall, the missile and charge
   * remove bricks, models are prepared with renderAt, and pendingRequest may be set.
   */
  @Override
  public void handleInput() {

    // Slots 12 and 14 and the missile run in state 6 even during the tutorial. The other slots, at
    // the later block, also require the tutorial to be off.
    if (PlayScene.state == 6 && !game.wasHidden) {

      if (slot12Active) {
        slot12Model.renderAt(PlayScene.cameraTrans,
          System.currentTimeMillis());

        // Y decreases, so a pickup at Y 200 with fallSpeed 10 is at 190 after this step.
        slot12Y -= fallSpeed;

        slot12Model.setPosY(slot12Y);

        slot12Aim.setX(slot12X);
        slot12Aim.setY(slot12Y);
        slot12Aim.setZ(slot12Z);

        // Most slots pass 1 as the second argument to setPosition, while slot 4 and the charge
        // pass 0.
        slot12Collider.setPosition(slot12Aim, 1);
      }

      if (slot14Active) {
        slot14Model.renderAt(PlayScene.cameraTrans,
          System.currentTimeMillis());

        slot14Y -= fallSpeed;

        slot14Model.setPosY(slot14Y);

        slot14Aim.setX(slot14X);
        slot14Aim.setY(slot14Y);
        slot14Aim.setZ(slot14Z);

        slot14Collider.setPosition(slot14Aim, 1);
        slot14Reset = 0;
      }

      // Handles the launcher gameplay functionality.
      if (missileInFlight) {

        // The loop also stops as soon as missileInFlight is cleared, so one missile removes at
        // most one brick.
        for (int i = 0; i < game.brickField.brickCount && missileInFlight; i++) {

          // Only the current launcher's box is tested, and it sits where that launcher was built.
          if (launcherColliders[launcherIndex].intersects(game.brickField.colliders[i])
            && game.brickField.bricks[i].active)
          {
            // The brick is marked inactive before destroyBrick, and effectActive is raised on the
            // brick field.
            game.brickField.effectActive = true;
            game.brickField.bricks[i].active = false;
            game.brickField.destroyBrick(i);
            missileInFlight = false;
            launcherDestroyed[launcherIndex] = true;
            launcherIndex++;

            // After the third hit the index becomes -1 and all destroyed flags are cleared.
            // launchersVisible is also dropped, so paint stops drawing any launcher.
            if (launcherIndex == 3) {
              launcherIndex = -1;
              launcherDestroyed[0] = false;
              launcherDestroyed[1] = false;
              launcherDestroyed[2] = false;
              launchersVisible = false;
              break;
            }
          }
        }
      }
    }

    // Runs in any play state and also during the tutorial, unlike the slot updates.
    if (chargeActive) {
      // The charge rises until it leaves the field, destroying bricks on its way.
      if (!chargeReset) {
        // The charge climbs 5 units per call, so from Y -160 it reaches 180 after 68 calls.
        chargeModel.setPosY(chargeModel.getPosY() + 5);
      }

      chargeCollider.setPosition(new Vector3D(chargeModel.getPosX(),
        chargeModel.getPosY(), chargeModel.getPosZ()), 0);

      chargeTipCollider.setPosition(new Vector3D(
        chargeModel.getPosX() + 20, chargeModel.getPosY(),
        chargeModel.getPosZ()), 0);

      // Unlike the missile, the charge does not stop after a hit; every brick that overlaps either
      // box can be removed in the same frame.
      for (int i = 0; i < game.brickField.brickCount; i++) {
        if (chargeCollider.intersects(game.brickField.colliders[i])
          && game.brickField.bricks[i].active)
        {
          game.brickField.destroyBrick(i);
        }
        if (chargeTipCollider.intersects(game.brickField.colliders[i])
          && game.brickField.bricks[i].active)
        {
          game.brickField.destroyBrick(i);
        }
      }

      // At Y 180 the start point is refreshed from the current paddle X and both boxes are rebuilt
      // there. chargeReset then halts the climb and hides the charge.
      if (chargeModel.getPosY() >= 180) {
        chargeX = game.worldState.paddleX;
        chargeY = -160;
        chargeZ = 0;

        chargeCollider = new BoundingBox(new Vector3D(chargeX,
          chargeY, chargeZ), new Vector3D(10, 10, 500), 0);

        chargeTipCollider = new BoundingBox(new Vector3D(
          chargeX, chargeY, chargeZ), new Vector3D(10, 10, 500), 0);

        chargeReset = true;
      }
    }

    // The remaining slots update only outside the tutorial and while the game was not hidden.
    if (!game.inTutorial && !game.wasHidden) {

      if (PlayScene.state == 6) {

        if (slot13Active) {
          slot13Model.renderAt(PlayScene.cameraTrans,
            System.currentTimeMillis());

          slot13Y -= fallSpeed;

          slot13Model.setPosY(slot13Y);

          // Slot 13's box is placed 20 units left of its model's X, unlike the other slots, which
          // use their X unchanged.
          slot13Aim.setX(slot13X - 20);
          slot13Aim.setY(slot13Y);
          slot13Aim.setZ(slot13Z);

          slot13Collider.setPosition(slot13Aim, 1);
        }

        if (slot1Active) {
          slot1Model.renderAt(PlayScene.cameraTrans,
            System.currentTimeMillis());

          slot1Y -= fallSpeed;

          slot1Model.setPosY(slot1Y);

          slot1Aim.setX(slot1X);
          slot1Aim.setY(slot1Y);
          slot1Aim.setZ(slot1Z);

          slot1Collider.setPosition(slot1Aim, 1);
        }

        if (slot18Active) {
          slot18Model.renderAt(PlayScene.cameraTrans,
            System.currentTimeMillis());

          slot18Y -= fallSpeed;

          slot18Model.setPosY(slot18Y);

          slot18Aim.setX(slot18X);
          slot18Aim.setY(slot18Y);
          slot18Aim.setZ(slot18Z);

          slot18Collider.setPosition(slot18Aim, 1);
        }

        if (slot2Active) {
          slot2Model.renderAt(PlayScene.cameraTrans,
            System.currentTimeMillis());

          slot2Y -= fallSpeed;

          slot2Model.setPosY(slot2Y);

          slot2Aim.setX(slot2X);
          slot2Aim.setY(slot2Y);
          slot2Aim.setZ(slot2Z);

          slot2Collider.setPosition(slot2Aim, 1);

        }

        if (slot3Active) {
          slot3Model.renderAt(PlayScene.cameraTrans,
            System.currentTimeMillis());

          slot3Y -= fallSpeed;

          slot3Model.setPosY(slot3Y);

          slot3Aim.setX(slot3X);
          slot3Aim.setY(slot3Y);
          slot3Aim.setZ(slot3Z);

          slot3Collider.setPosition(slot3Aim, 1);

        }

        if (slot4Active) {
          slot4Model.renderAt(PlayScene.cameraTrans,
            System.currentTimeMillis());

          slot4Y -= fallSpeed;

          slot4Model.setPosY(slot4Y);

          slot4Aim.setX(slot4X);
          slot4Aim.setY(slot4Y);
          slot4Aim.setZ(slot4Z);

          // Slot 4 passes 0 here where the other slots pass 1.
          slot4Collider.setPosition(slot4Aim, 0);

        }

        if (slot5Active) {
          slot5Model.renderAt(PlayScene.cameraTrans,
            System.currentTimeMillis());

          slot5Y -= fallSpeed;

          slot5Model.setPosY(slot5Y);

          slot5Aim.setX(slot5X);
          slot5Aim.setY(slot5Y);
          slot5Aim.setZ(slot5Z);

          slot5Collider.setPosition(slot5Aim, 1);

        }

        if (slot6Active) {
          slot6Model.renderAt(PlayScene.cameraTrans,
            System.currentTimeMillis());

          slot6Y -= fallSpeed;

          slot6Model.setPosY(slot6Y);

          slot6Aim.setX(slot6X);
          slot6Aim.setY(slot6Y);
          slot6Aim.setZ(slot6Z);

          slot6Collider.setPosition(slot6Aim, 1);

        }

        if (slot7Active) {
          slot7Model.renderAt(PlayScene.cameraTrans,
            System.currentTimeMillis());

          slot7Y -= fallSpeed;

          slot7Model.setPosY(slot7Y);

          slot7Aim.setX(slot7X);
          slot7Aim.setY(slot7Y);
          slot7Aim.setZ(slot7Z);

          slot7Collider.setPosition(slot7Aim, 1);

        }

        if (slot8Active) {
          slot8Model.renderAt(PlayScene.cameraTrans,
            System.currentTimeMillis());

          slot8Y -= fallSpeed;

          slot8Model.setPosY(slot8Y);

          slot8Aim.setX(slot8X);
          slot8Aim.setY(slot8Y);
          slot8Aim.setZ(slot8Z);

          slot8Collider.setPosition(slot8Aim, 1);

        }

        if (slot9Active) {
          slot9Model.renderAt(PlayScene.cameraTrans,
            System.currentTimeMillis());

          slot9Y -= fallSpeed;

          slot9Model.setPosY(slot9Y);

          slot9Aim.setX(slot9X);
          slot9Aim.setY(slot9Y);
          slot9Aim.setZ(slot9Z);

          slot9Collider.setPosition(slot9Aim, 1);

        }

        if (slot10Active) {
          slot10Model.renderAt(PlayScene.cameraTrans,
            System.currentTimeMillis());

          slot10Y -= fallSpeed;

          slot10Model.setPosY(slot10Y);

          slot10Aim.setX(slot10X);
          slot10Aim.setY(slot10Y);
          slot10Aim.setZ(slot10Z);

          slot10Collider.setPosition(slot10Aim, 1);

        }

        if (slot11Active) {
          slot11Model.renderAt(PlayScene.cameraTrans,
            System.currentTimeMillis());

          slot11Y -= fallSpeed;

          slot11Model.setPosY(slot11Y);

          slot11Aim.setX(slot11X);
          slot11Aim.setY(slot11Y);
          slot11Aim.setZ(slot11Z);

          slot11Collider.setPosition(slot11Aim, 1);

          // Set back to 0 on every frame that slot 11 is falling.
          slot11Reset = 0;

        }

        if (slot15Active) {
          slot15Model.renderAt(PlayScene.cameraTrans,
            System.currentTimeMillis());

          slot15Y -= fallSpeed;

          slot15Model.setPosY(slot15Y);

          slot15Aim.setX(slot15X);
          slot15Aim.setY(slot15Y);
          slot15Aim.setZ(slot15Z);

          slot15Collider.setPosition(slot15Aim, 1);

          slot15Reset = 0;
        }

        if (slot16Active) {
          slot16Model.renderAt(PlayScene.cameraTrans,
            System.currentTimeMillis());

          slot16Y -= fallSpeed;

          slot16Model.setPosY(slot16Y);

          slot16Aim.setX(slot16X);
          slot16Aim.setY(slot16Y);
          slot16Aim.setZ(slot16Z);

          slot16Collider.setPosition(slot16Aim, 1);

          // launcherCount is reset on every frame the missile pickup is falling.
          launcherCount = 0;
        }

        if (slot17Active) {
          slot17Model.renderAt(PlayScene.cameraTrans,
            System.currentTimeMillis());

          slot17Y -= fallSpeed;

          slot17Model.setPosY(slot17Y);

          slot17Aim.setX(slot17X);
          slot17Aim.setY(slot17Y);
          slot17Aim.setZ(slot17Z);

          slot17Collider.setPosition(slot17Aim, 1);

        }

        // pendingRequest is only ever set here; nothing in this class puts it back to -1, so
        // callers see the last request until they change it.
        if (horizontalCollected) {
          pendingRequest = 3;
        }

        if (requestFlag4) {
          pendingRequest = 4;
        }
      }
    }

    // render missile launchers
    launcherModels[0].renderAt(PlayScene.cameraTrans,
      System.currentTimeMillis());

    // All three launchers are prepared every call, whether or not they are visible or destroyed;
    // paint decides which of them to draw.
    launcherModels[1].renderAt(PlayScene.cameraTrans,
      System.currentTimeMillis());

    launcherModels[2].renderAt(PlayScene.cameraTrans,
      System.currentTimeMillis());

    // The charge is prepared only while active, matching paint, which also skips it after a reset.
    if (chargeActive) {

      chargeModel.renderAt(PlayScene.cameraTrans,
        System.currentTimeMillis());
    }
  }

  /**
   * Draws only in play state 6. Slots and launchers use frontEffect, while the charge uses
   * backEffect.
   */
  @Override
  public void paint(Graphics g) {

    if (PlayScene.state == 6) {

      if (slot1Active) {
        slot1Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }
      if (slot18Active) {
        slot18Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }
      if (slot2Active) {
        slot2Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }

      if (slot3Active) {
        slot3Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }

      if (slot4Active) {
        slot4Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }
      if (slot5Active) {
        slot5Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }
      if (slot6Active) {
        slot6Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }
      if (slot7Active) {
        slot7Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }
      // Slot 8 is hidden once accelerateCollected is set, even while its flag keeps it falling in
      // handleInput.
      if (slot8Active && !accelerateCollected) {
        slot8Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }
      if (slot9Active) {
        slot9Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }
      if (slot10Active) {
        slot10Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }
      if (slot11Active) {
        slot11Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }
      if (slot12Active) {
        slot12Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }
      if (slot13Active) {
        slot13Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }
      if (slot14Active) {
        slot14Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }
      if (slot15Active) {
        slot15Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }
      if (slot16Active) {
        slot16Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }
      if (slot17Active) {
        slot17Model.render(game.renderer3D, 0, 0,
          game.frontEffect);
      }

      // Launcher drawing sits in its own try, so an exception here skips the remaining launchers
      // but still lets the charge draw.
      try {
        if (launchersVisible) {

          if (!launcherDestroyed[0]) {
            launcherModels[0].render(game.renderer3D, 0, 0,
              game.frontEffect);
          }
          if (!launcherDestroyed[1]) {
            launcherModels[1].render(game.renderer3D, 0, 0,
              game.frontEffect);
          }
          if (!launcherDestroyed[2]) {
            launcherModels[2].render(game.renderer3D, 0, 0,
              game.frontEffect);
          }
        }

      } catch (Exception ex) {}

      // Drawn twice; the second call passes 20 where the first passes 0, the same 20 units the tip
      // box adds to X.
      if (chargeActive && !chargeReset) {
        chargeModel.render(game.renderer3D, 0, 0,
          game.backEffect);

        chargeModel.render(game.renderer3D, 20, 0,
          game.backEffect);
      }
    }
  }

  /**
   * Resets this screen: reloads its models and clears all slot and
   * request flags.
   */
  @Override
  public void update() {
    // ballHeld is cleared here and again further down.
    ballHeld = false;

    // The first ball's countdown is zeroed before the models and boxes are rebuilt.
    game.balls[0].countdown = 0;

    initialize();

    // Slot 4's coordinates are zeroed after initialize has already built slot4Collider from the
    // previous values; its box moves only on the next fall step.
    slot4X = 0;
    slot4Y = 0;
    slot4Z = 0;

    // chargeActive is cleared, but chargeReset keeps whatever value it had.
    chargeActive = false;

    flag9 = false;
    superIonCollected = false;
    oneUpCollected = false;
    levelWarpCollected = false;

    horizontalCollected = false;
    requestFlag4 = false;

    cloneCollected = false;
    smallBallCollected = false;
    flag9 = false;
    powerIonCollected = false;

    accelerateCollected = false;

    decelerateCollected = false;
    stickyPending = false;
    expandCollected = false;
    shrinkCollected = false;
    flag4 = false;
    expandPending = false;

    // With every Active flag cleared, handleInput and paint skip all slots until other code raises
    // a flag again.
    slot8Active = false;

    slot1Active = false;
    slot3Active = false;
    slot2Active = false;

    ballHeld = false;
    slot7Active = false;
    slot13Active = false;
    slot9Active = false;
    slot11Active = false;
    slot12Active = false;
    slot14Active = false;
    slot4Active = false;
    slot16Active = false;
    slot6Active = false;
    slot18Active = false;
    slot5Active = false;
    slot17Active = false;
    slot10Active = false;
    slot15Active = false;
  }
}
