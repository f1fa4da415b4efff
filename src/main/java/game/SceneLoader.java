/*
 * Builds game scenes from packed level definitions and runs the start-up scripts of the sprites
 * they create. Each loader sets the view size, background colour and view origin, and most also
 * set a backdrop. It then has parseSpriteCollection turn a short[] of spawn records into sprite
 * ids through spawnBareSprite, spawnSimpleSprite or spawnSprite, may apply per-index overrides,
 * and calls runSpriteScripts on a range of those ids before GameMain.instance.startGame. State is
 * shared through static GameData fields, chiefly cursorId, selfId and cursorSprite, and through
 * per-sprite maps keyed by sprite id; setSpriteDefaults and clearSpriteDefaults seed and remove
 * those map entries by type. The spawn methods add to the world given to the constructor, while
 * loaders and scripts use GameMain.instance.world.
 */
package game;

import app.math.Audio;
import app.math.GameClock;
import app.math.GameData;
import app.math.IntList;
import app.math.LevelObjectTable;
import app.math.Resources;
import app.math.TextBlock;
import app.math.Viewport;
import platforms.render.ResourceManager;

public final class SceneLoader {
   private static GameMain engine;
   /**
    * World that spawnSprite, spawnSimpleSprite and spawnBareSprite add sprites to. It is static
    * and stays null until a SceneLoader is constructed, so parseSpriteCollection, and with it
    * every loader below, needs an instance built first.
    */
   private static World world;
   /**
    * Holds the most recently constructed SceneLoader; it is assigned in the constructor.
    */
   private static SceneLoader instance = null;

   /**
    * Stores its arguments in static fields. Constructing a second SceneLoader replaces the engine
    * and world that every static spawn call uses, and instance then refers to the newer object.
    */
   public SceneLoader(GameMain engine, World world) {
      SceneLoader.engine = engine;
      SceneLoader.world = world;
      instance = this;
   }

   /**
    * Creates one laid-out sprite of the given kind through TextBlock.obtainLaidOut, adds it to the
    * static world and returns the id from World.addSprite. It returns -1 for kind -2 or for any
    * kind without a case. x, y and depth reach obtainLaidOut unchanged; parseSpriteCollection
    * passes them already multiplied by 2880. Each kind fixes its own tileData entry, two literal
    * ints and an optional spriteData entry. With initialize false only the sprite is made, with no
    * animation and no map entries.
    */
   public static int spawnSprite(int kind, int x, int y, int depth, boolean flipped, int layer, boolean initialize) {
      // GameData.cursorId is borrowed as scratch space for the new id and put back before a
      // normal return. An unknown kind returns through default before the restore, so in that case
      // the field is left at -1.
      int savedCursorId = GameData.cursorId;
      // Kind -2 leaves this -1 in place, so -1 is also what the caller gets back for it.
      GameData.cursorId = -1;
      switch(kind) {
      // -2 is an explicit placeholder. It spawns nothing and still restores cursorId, unlike
      // the default branch.
      case -2:
         break;
      case 4:
         // Each case passes its own kind number again as the second argument of obtainLaidOut, so
         // the label and that argument agree throughout the switch.
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[38], 4, layer, 556, 204, x, y, depth, null, flipped));
         break;
      case 5:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[39], 5, layer, 800, 44, x, y, depth, null, flipped));
         break;
      case 6:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[40], 6, layer, 370, 128, x, y, depth, null, flipped));
         break;
      case 7:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[41], 7, layer, 370, 128, x, y, depth, null, flipped));
         break;
      case 9:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[43], 9, layer, 123, 103, x, y, depth, null, flipped));
         break;
      case 10:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[44], 10, layer, 87, 77, x, y, depth, null, flipped));
         break;
      case 11:
         // Kinds that take a spriteData entry also get an animation, but only when initialize is
         // set. The animation is looked up by the id just written to cursorId, which is why the id
         // is stored before getSpriteShape is called. loadLevel2 sets the same animationData[14]
         // and [15] on its first two sprites by index.
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[45], 11, layer, 262, 120, x, y, depth, GameData.spriteData[6], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[14]);
         }
         break;
      case 12:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[46], 12, layer, 262, 120, x, y, depth, GameData.spriteData[6], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[15]);
         }
         break;
      case 13:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[47], 13, layer, 92, 115, x, y, depth, null, flipped));
         break;
      case 16:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[50], 16, layer, 276, 38, x, y, depth, null, flipped));
         if(initialize) {
            // Kinds with map defaults seed pickups, signs, exits and bonuses under the new id. The
            // level loaders write the same four-value sets again by sprite index after parsing, so
            // for those sprites the loader's values are the ones left in the maps.
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(43200));
         }
         break;
      case 17:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[12], 17, layer, 50, 50, x, y, depth, null, flipped));
         break;
      case 18:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[16], 18, layer, 40, 35, x, y, depth, null, flipped));
         break;
      case 19:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[51], 19, layer, 178, 120, x, y, depth, null, flipped));
         if(initialize) {
            // The kind 19 set, 83520, 429120, 43200 and 285120, reappears in several loaders'
            // index overrides, for example loadLevel8 at indices 1 and 23 and loadLevel15 at
            // indices 1 and 32.
            GameData.pickups.put(GameData.cursorId, new Integer(83520));
            GameData.signs.put(GameData.cursorId, new Integer(429120));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(285120));
         }
         break;
      case 20:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[52], 20, layer, 291, 95, x, y, depth, null, flipped));
         if(initialize) {
            // Kind 20's set, 77760, 757440, 218880 and 34560, differs from kind 16's only in
            // pickups, exits and bonuses; signs is 757440 in both.
            GameData.pickups.put(GameData.cursorId, new Integer(77760));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(34560));
         }
         break;
      case 21:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[53], 21, layer, 276, 108, x, y, depth, null, flipped));
         if(initialize) {
            // Kind 21's set, 57600, 734400, 48960 and 236160, is the one loadLevel16 gives index
            // 13 and loadLevel11 gives index 19.
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(734400));
            GameData.exits.put(GameData.cursorId, new Integer(48960));
            GameData.bonuses.put(GameData.cursorId, new Integer(236160));
         }
         break;
      case 22:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[11], 22, layer, 146, 34, x, y, depth, null, flipped));
         if(initialize) {
            // Kind 22's set, 86400, 328320, 37440 and 37440, is the most common late-index
            // override, for example loadLevel12 indices 33 to 36.
            GameData.pickups.put(GameData.cursorId, new Integer(86400));
            GameData.signs.put(GameData.cursorId, new Integer(328320));
            GameData.exits.put(GameData.cursorId, new Integer(37440));
            GameData.bonuses.put(GameData.cursorId, new Integer(37440));
         }
         break;
      case 23:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[54], 23, layer, 178, 120, x, y, depth, null, flipped));
         if(initialize) {
            // Kind 23's set, 63360, 403200, 293760 and 46080, is the one loadLevel18 writes at
            // indices 1 and 52.
            GameData.pickups.put(GameData.cursorId, new Integer(63360));
            GameData.signs.put(GameData.cursorId, new Integer(403200));
            GameData.exits.put(GameData.cursorId, new Integer(293760));
            GameData.bonuses.put(GameData.cursorId, new Integer(46080));
         }
         break;
      case 24:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[55], 24, layer, 38, 56, x, y, depth, null, flipped));
         break;
      case 25:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[56], 25, layer, 47, 42, x, y, depth, null, flipped));
         break;
      case 26:
         // Kinds 26, 27 and 30 share the literals 100 and 32 and differ only in tileData,
         // spriteData and animation, 16, 17 and 18. Those three animations are the ones most level
         // loaders also apply by index in their first pass.
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[57], 26, layer, 100, 32, x, y, depth, GameData.spriteData[13], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[16]);
         }
         break;
      case 27:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[58], 27, layer, 100, 32, x, y, depth, GameData.spriteData[14], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[17]);
         }
         break;
      case 28:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[59], 28, layer, 18, 380, x, y, depth, null, flipped));
         break;
      case 29:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[60], 29, layer, 37, 37, x, y, depth, null, flipped));
         break;
      case 30:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[61], 30, layer, 100, 32, x, y, depth, GameData.spriteData[1], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[18]);
         }
         break;
      case 31:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[8], 31, layer, 40, 36, x, y, depth, null, flipped));
         break;
      case 32:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[18], 32, layer, 48, 45, x, y, depth, null, flipped));
         break;
      case 33:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[10], 33, layer, 134, 37, x, y, depth, null, flipped));
         if(initialize) {
            // Kinds 33 and 34 keep exits equal to bonuses, 40320 and 66240 respectively, as kind
            // 16 and kind 22 also do.
            GameData.pickups.put(GameData.cursorId, new Integer(66240));
            GameData.signs.put(GameData.cursorId, new Integer(302400));
            GameData.exits.put(GameData.cursorId, new Integer(40320));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
         }
         break;
      case 34:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[62], 34, layer, 292, 55, x, y, depth, null, flipped));
         if(initialize) {
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(144000));
            GameData.exits.put(GameData.cursorId, new Integer(66240));
            GameData.bonuses.put(GameData.cursorId, new Integer(66240));
         }
         break;
      case 35:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[17], 35, layer, 33, 30, x, y, depth, null, flipped));
         break;
      case 36:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[63], 36, layer, 151, 112, x, y, depth, null, flipped));
         if(initialize) {
            // Kinds 36 and 37 share signs 383040 and differ in the other three maps.
            GameData.pickups.put(GameData.cursorId, new Integer(51840));
            GameData.signs.put(GameData.cursorId, new Integer(383040));
            GameData.exits.put(GameData.cursorId, new Integer(264960));
            GameData.bonuses.put(GameData.cursorId, new Integer(31680));
         }
         break;
      case 37:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[64], 37, layer, 152, 120, x, y, depth, null, flipped));
         if(initialize) {
            GameData.pickups.put(GameData.cursorId, new Integer(48960));
            GameData.signs.put(GameData.cursorId, new Integer(383040));
            GameData.exits.put(GameData.cursorId, new Integer(51840));
            GameData.bonuses.put(GameData.cursorId, new Integer(285120));
         }
         break;
      case 38:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[65], 38, layer, 286, 98, x, y, depth, null, flipped));
         if(initialize) {
            // Kinds 38 and 39 seed the sets that loadLevel13 writes at its indices 3 and 4.
            GameData.pickups.put(GameData.cursorId, new Integer(92160));
            GameData.signs.put(GameData.cursorId, new Integer(751680));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
         }
         break;
      case 39:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[66], 39, layer, 285, 124, x, y, depth, null, flipped));
         if(initialize) {
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(720000));
            GameData.exits.put(GameData.cursorId, new Integer(80640));
            GameData.bonuses.put(GameData.cursorId, new Integer(259200));
         }
         break;
      case 40:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[19], 40, layer, 120, 120, x, y, depth, null, flipped));
         break;
      case 41:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[20], 41, layer, 200, 157, x, y, depth, null, flipped));
         if(initialize) {
            // Only signs is seeded for kind 41, with 0; the signs-only overrides in the level
            // loaders write the same 0.
            GameData.signs.put(GameData.cursorId, new Integer(0));
         }
         break;
      case 42:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[15], 42, layer, 100, 75, x, y, depth, null, flipped));
         break;
      case 44:
         // Kinds 44 and 45 use spriteData[6] and animations 19 and 20, which loadLevel20 and
         // loadLevel19 also set by index on their sprites 1 and 2.
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[68], 44, layer, 156, 72, x, y, depth, GameData.spriteData[6], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[19]);
         }
         break;
      case 45:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[69], 45, layer, 156, 72, x, y, depth, GameData.spriteData[6], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[20]);
         }
         break;
      case 54:
         // Kind 54 uses spriteData[7], the same entry spawnSimpleSprite gives kind 8, with
         // animationData[3].
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[25], 54, layer, 3, 3, x, y, depth, GameData.spriteData[7], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[3]);
         }
         break;
      case 55:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[24], 55, layer, 2, 2, x, y, depth, null, flipped));
         break;
      case 58:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[22], 58, layer, 15, 16, x, y, depth, null, flipped));
         break;
      case 60:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[21], 60, layer, 40, 40, x, y, depth, null, flipped));
         break;
      case 61:
         // Kind 61 is one of several kinds sharing spriteData[6]; its animation is
         // animationData[4].
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[26], 61, layer, 74, 76, x, y, depth, GameData.spriteData[6], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[4]);
         }
         break;
      case 63:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[23], 63, layer, 5, 5, x, y, depth, null, flipped));
         break;
      case 64:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[35], 64, layer, 441, 301, x, y, depth, null, flipped));
         break;
      case 67:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[13], 67, layer, 9, 190, x, y, depth, null, flipped));
         break;
      case 68:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[14], 68, layer, 18, 18, x, y, depth, null, flipped));
         break;
      case 78:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[72], 78, layer, 28, 28, x, y, depth, null, flipped));
         break;
      case 79:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[73], 79, layer, 38, 38, x, y, depth, null, flipped));
         break;
      case 80:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[74], 80, layer, 57, 57, x, y, depth, null, flipped));
         break;
      case 81:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[5], 81, layer, 41, 18, x, y, depth, null, flipped));
         break;
      case 82:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[6], 82, layer, 41, 18, x, y, depth, null, flipped));
         break;
      case 83:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[7], 83, layer, 405, 18, x, y, depth, null, flipped));
         break;
      case 84:
         // These obtainLaidOut arguments match the block runSpriteScripts builds for type 1,
         // except that there the layer is fixed at 2, the position comes from GameClock and the
         // depth is Integer.MAX_VALUE.
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[75], 84, layer, 400, 112, x, y, depth, null, flipped));
         break;
      case 87:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[27], 87, layer, 50, 50, x, y, depth, null, flipped));
         break;
      case 89:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[2], 89, layer, 277, 63, x, y, depth, null, flipped));
         break;
      case 91:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[1], 91, layer, 145, 145, x, y, depth, null, flipped));
         break;
      case 92:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[76], 92, layer, 52, 52, x, y, depth, null, flipped));
         break;
      case 93:
         GameData.cursorId = world.addSprite(TextBlock.obtainLaidOut(GameData.tileData[0], 93, layer, 391, 91, x, y, depth, null, flipped));
         break;
      default:
         return -1;
      }

      // The id must be read out before the restore, since the restore overwrites the field each
      // case wrote it to.
      int spriteId = GameData.cursorId;
      GameData.cursorId = savedCursorId;
      return spriteId;
   }

   /**
    * Variant for kinds built with TextBlock.obtainWithLayout, which takes neither the kind number
    * nor a layer, so the spawn record for these kinds has no layer short. Every kind here has a
    * spriteData entry and gets its animation only when initialize is set. It returns the new id,
    * or -1 for -2 and for unlisted kinds. None of the kinds here appear in spawnSprite or
    * spawnBareSprite, so a record routed to the wrong method yields -1.
    */
   public static int spawnSimpleSprite(int kind, int x, int y, int depth, boolean flipped, boolean initialize) {
      // Same save, -1 and restore pattern as spawnSprite. The default branch again returns without
      // restoring cursorId.
      int savedCursorId = GameData.cursorId;
      GameData.cursorId = -1;
      switch(kind) {
      case -2:
         break;
      case 3:
         // animationData[12] is also what loadLevel0 applies by index to its second sprite.
         GameData.cursorId = world.addSprite(TextBlock.obtainWithLayout(GameData.tileData[37], 232, 33, x, y, depth, GameData.spriteData[1], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[12]);
         }
         break;
      case 8:
         // animationData[13] is also what loadLevel1 applies by index to its fifth sprite.
         GameData.cursorId = world.addSprite(TextBlock.obtainWithLayout(GameData.tileData[42], 10, 11, x, y, depth, GameData.spriteData[7], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[13]);
         }
         break;
      case 46:
         // animationData[21] matches what loadLevel20 and loadLevel19 apply to their sprite at
         // index 3.
         GameData.cursorId = world.addSprite(TextBlock.obtainWithLayout(GameData.tileData[70], 579, 79, x, y, depth, GameData.spriteData[6], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[21]);
         }
         break;
      case 65:
         GameData.cursorId = world.addSprite(TextBlock.obtainWithLayout(GameData.tileData[32], 350, 80, x, y, depth, GameData.spriteData[6], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[9]);
         }
         break;
      case 66:
         GameData.cursorId = world.addSprite(TextBlock.obtainWithLayout(GameData.tileData[9], 533, 152, x, y, depth, GameData.spriteData[6], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[2]);
         }
         break;
      case 69:
         // Kinds 69, 70 and 73 share spriteData[8] and the literals 150 and 48, differing only in
         // tileData and animation.
         GameData.cursorId = world.addSprite(TextBlock.obtainWithLayout(GameData.tileData[28], 150, 48, x, y, depth, GameData.spriteData[8], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[5]);
         }
         break;
      case 70:
         GameData.cursorId = world.addSprite(TextBlock.obtainWithLayout(GameData.tileData[34], 150, 48, x, y, depth, GameData.spriteData[8], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[11]);
         }
         break;
      case 71:
         // Kind 71 is the only kind in either spawn method that uses spriteData[9].
         GameData.cursorId = world.addSprite(TextBlock.obtainWithLayout(GameData.tileData[33], 419, 166, x, y, depth, GameData.spriteData[9], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[10]);
         }
         break;
      case 72:
         GameData.cursorId = world.addSprite(TextBlock.obtainWithLayout(GameData.tileData[30], 350, 80, x, y, depth, GameData.spriteData[6], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[7]);
         }
         break;
      case 73:
         GameData.cursorId = world.addSprite(TextBlock.obtainWithLayout(GameData.tileData[29], 150, 48, x, y, depth, GameData.spriteData[8], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[6]);
         }
         break;
      case 74:
         GameData.cursorId = world.addSprite(TextBlock.obtainWithLayout(GameData.tileData[31], 424, 136, x, y, depth, GameData.spriteData[6], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[8]);
         }
         break;
      case 88:
         // Kinds 88 and 90 use spriteData[1] and spriteData[0]; kind 90 is the only user of entry
         // 0.
         GameData.cursorId = world.addSprite(TextBlock.obtainWithLayout(GameData.tileData[4], 390, 90, x, y, depth, GameData.spriteData[1], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[1]);
         }
         break;
      case 90:
         GameData.cursorId = world.addSprite(TextBlock.obtainWithLayout(GameData.tileData[3], 390, 94, x, y, depth, GameData.spriteData[0], flipped));
         if(initialize) {
            world.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[0]);
         }
         break;
      default:
         return -1;
      }

      int spriteId = GameData.cursorId;
      GameData.cursorId = savedCursorId;
      return spriteId;
   }

   /**
    * Builds the start scene from levelData[20] on backdrop 21, with an 800 by 480 view at origin
    * 0,0. It runs scripts for the first sprite only and, unlike most level loaders, schedules no
    * repeating event before startGame.
    */
   public static final void loadStartScene() {
      World spriteWorld = GameMain.instance.world;
      // The view and backdrop are set before parsing, so sprites are created into a world whose
      // view is already placed.
      spriteWorld.setBackdrop(Resources.getBackdrop(21));
      Audio.setSize(800, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 0);
      Audio.setViewY(spriteWorld, 0);
      // parseSpriteCollection throws a RuntimeException on an unknown record opcode, which stops
      // the loader before any script runs and before startGame.
      int[] sprites = parseSpriteCollection(GameData.levelData[20]);

      // This pass only leaves the last sprite id in cursorId and selfId. It applies no
      // per-index overrides for this scene.
      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Only index 0 runs scripts. If the definition yields no sprites, both loops do nothing
         // and startGame still runs.
         if(index == 0) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      // startGame is called last, after every script for this scene has finished.
      GameMain.instance.startGame();
   }

   /**
    * Runs the start-up script of every flagged type carried by the sprite. Types are visited from
    * the last entry to the first, so a later entry's effects happen before an earlier one's.
    * selfId, cursorId and cursorGroup are saved and restored because the script cases and
    * nested calls overwrite them.
    */
   public static final void runSpriteScripts(int spriteId) {
      // Uses GameMain.instance.world rather than the static world field used by the spawn methods.
      World spriteWorld = GameMain.instance.world;
      int savedSelfId = GameData.selfId;
      int savedCursorId = GameData.cursorId;
      IntList savedCursorGroup = GameData.cursorGroup;
      // Scripts read the current sprite id from GameData.selfId, not from the parameter.
      GameData.selfId = spriteId;
      // The sprite is fetched once; the loop below walks this TextBlock's chars array even if a
      // script re-reads the sprite from the world.
      TextBlock sprite = spriteWorld.getSpriteAt(spriteId);
      // marked makes markDirty run once per call, and only when chars has at least one entry; a
      // sprite with no type codes is never marked.
      boolean marked = false;

      // chars holds the type codes attached to this sprite. Only types whose World.typeFlags
      // entry has bit 4 set have a script here.
      for(int index = sprite.chars.length - 1; index >= 0; --index) {
         short type = sprite.chars[index];
         // A type without bit 4 still counts for the dirty mark below, because the marking step
         // sits outside this test.
         if((World.typeFlags[type] & 4) != 0) {
            // GameData.cursorSprite starts as this sprite for each script. Several cases then reassign it
            // through getSpriteAt(selfId) before using it.
            GameData.cursorSprite = sprite;
            // Types with no case here fall to default and do nothing beyond the mark.
            switch(type) {
            case 1:
               // Spawns a kind-84 sprite on layer 2 at the clock's time/day position with depth
               // Integer.MAX_VALUE, then runs that sprite's scripts recursively. The saves and
               // restores keep selfId pointing back at this sprite for the next line.
               runSpriteScripts(spriteWorld.addSprite(TextBlock.obtainLaidOut(GameData.tileData[75], 84, 2, 400, 112, GameClock.originX(), GameClock.originY(), Integer.MAX_VALUE, null, false)));
               FarmController.scheduleHarvestEvent(GameData.selfId);
               break;
            case 8:
               // Hides the sprite through the cursorSprite set before the switch, updates the
               // controller lists, then re-reads the sprite by selfId. Timer 10 is scheduled with
               // 5000 and true and gets the serialNumber of whatever getSpriteAt returns after the
               // controller call.
               Audio.setVisible(GameData.cursorSprite, false);
               FarmController.updateSpiderLists(GameData.selfId);
               GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.selfId);
               Audio.scheduleTimer(10, GameData.selfId, GameData.cursorSprite.serialNumber, 5000, true);
               break;
            case 10:
               // A pickups entry must exist for selfId, since casting a missing value and calling
               // intValue throws a NullPointerException. setSpriteDefaults seeds 0 for type 10,
               // and Viewport.roundToCell of that value becomes the timer's fourth argument. Its
               // last argument is false, unlike the other timers here.
               Audio.scheduleTimer(11, GameData.selfId, GameData.cursorSprite.serialNumber, Viewport.roundToCell(((Integer)GameData.pickups.get(GameData.selfId)).intValue()), false);
               break;
            case 14:
               FarmController.scheduleMonthlyEvents(GameData.selfId);
               FarmController.runCountdown(GameData.selfId);
               break;
            case 15:
               // Zeroes thresholds 3, 12, 15, 17, 18 and 19 and cancels events 0 through 6, all
               // seven of them.
               GameData.thresholds[3] = 0;
               GameData.thresholds[15] = 0;
               GameData.thresholds[12] = 0;
               GameData.thresholds[17] = 0;
               GameData.thresholds[18] = 0;
               GameData.thresholds[19] = 0;
               Audio.cancelEvent(6);
               Audio.cancelEvent(2);
               Audio.cancelEvent(5);
               Audio.cancelEvent(3);
               Audio.cancelEvent(4);
               Audio.cancelEvent(0);
               Audio.cancelEvent(1);
               break;
            case 18:
               // setSpriteDefaults has no case for type 18, so this put, rather than the defaults,
               // creates the switches entry when none exists, and it overwrites any value already
               // there.
               GameData.switches.put(GameData.selfId, new Integer(2880));
               break;
            case 25:
               // Depth is set first, then four controller calls run on selfId, then a fresh
               // getSpriteAt feeds timer 3 with 200 and true. The re-read comes after the
               // controller calls, so the timer gets the serialNumber as it stands after them.
               Audio.setDepth(spriteWorld, GameData.cursorSprite, 2880000, false);
               FarmController.updateDayTable(GameData.selfId);
               FarmController.scheduleYieldTimers(GameData.selfId);
               FarmController.scheduleAllDays(GameData.selfId);
               FarmController.updateSlotYield(GameData.selfId);
               GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.selfId);
               Audio.scheduleTimer(3, GameData.selfId, GameData.cursorSprite.serialNumber, 200, true);
               break;
            case 26:
               // Text slot 0 becomes "0" and slot 2 the rounded thresholds[11] before the position
               // below is computed from the sprite's width.
               FarmController.updateSlotSize(GameData.selfId);
               spriteWorld.getSpriteShape(GameData.selfId).setText(0, Integer.toString(0));
               spriteWorld.getSpriteShape(GameData.selfId).setText(2, Integer.toString(Viewport.roundToCell(GameData.thresholds[11])));
               // The x is set to the view's x + 1152000 - width/2, since 2880 / 5760 halves the
               // width. For example, a width of 11520 gives the view's x + 1146240. The
               // multiply is done in long so it cannot overflow int before the division.
               Audio.setPosition(GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.selfId), (int)(GameClock.originX() + 1152000L - 2880L * GameClock.sizeX(spriteWorld, GameData.selfId) / 5760L), 0);
               Audio.setDepth(spriteWorld, GameData.cursorSprite, 2880000, false);
               break;
            case 27:
               // pickups takes the current thresholds[14] before the controller calls, so any of
               // them that read pickups see this new value. Timer 6 then runs with 1000 and true.
               GameData.pickups.put(GameData.selfId, new Integer(GameData.thresholds[14]));
               FarmController.updateSlotBonus(GameData.selfId);
               FarmController.showSlotCountText(GameData.selfId);
               FarmController.showSlotTwoText(GameData.selfId);
               FarmController.showSlotThreeText(GameData.selfId);
               GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.selfId);
               Audio.setDepth(spriteWorld, GameData.cursorSprite, 2880000, false);
               Audio.scheduleTimer(6, GameData.selfId, GameData.cursorSprite.serialNumber, 1000, true);
               break;
            case 28:
               // Types 28 and 54 use depth 2592000, while 25, 26, 27, 29, 30, 31 and 55 use
               // 2880000. All of these pass false, unlike the true passed by types 87, 89 and 91
               // to 93.
               Audio.setDepth(spriteWorld, GameData.cursorSprite, 2592000, false);
               break;
            case 29:
               Audio.setDepth(spriteWorld, GameData.cursorSprite, 2880000, false);
               break;
            case 30:
               // Shows Viewport.roundToCell of thresholds[14] as text slot 0; type 27 copies the
               // same threshold into pickups.
               spriteWorld.getSpriteShape(GameData.selfId).setText(0, Integer.toString(Viewport.roundToCell(GameData.thresholds[14])));
               Audio.setDepth(spriteWorld, GameData.cursorSprite, 2880000, false);
               break;
            case 31:
               Audio.setDepth(spriteWorld, GameData.cursorSprite, 2880000, false);
               break;
            case 32:
               // Types 32 and 35 write identical values, 28800000 into portals and 86400 into
               // traps; type 41 writes 20160000 and 57600. setSpriteDefaults gives none of these
               // three types a portals or traps entry, so these puts create them.
               GameData.portals.put(GameData.selfId, new Integer(28800000));
               GameData.traps.put(GameData.selfId, new Integer(86400));
               break;
            case 35:
               GameData.portals.put(GameData.selfId, new Integer(28800000));
               GameData.traps.put(GameData.selfId, new Integer(86400));
               break;
            case 40:
               // Types 40, 42, 49, 52 and 57 act only while thresholds[16] is 0; any other value
               // makes each of these cases do nothing. Type 40 schedules timer 7 with 3000.
               if(GameData.thresholds[16] == 0) {
                  GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.selfId);
                  Audio.scheduleTimer(7, GameData.selfId, GameData.cursorSprite.serialNumber, 3000, true);
               }
               break;
            case 41:
               GameData.portals.put(GameData.selfId, new Integer(20160000));
               GameData.traps.put(GameData.selfId, new Integer(57600));
               break;
            case 42:
               if(GameData.thresholds[16] == 0) {
                  GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.selfId);
                  Audio.scheduleTimer(8, GameData.selfId, GameData.cursorSprite.serialNumber, 100, true);
                  // Type 42 also lowers the depth to 1442880 with false, after timer 8 is
                  // scheduled with 100.
                  Audio.setDepth(spriteWorld, GameData.cursorSprite, 1442880, false);
               }
               break;
            case 43:
               // Keeps a running maximum. With thresholds[14] at 8640 and persistentValues[0] at
               // 5760, the stored value becomes 8640; an equal or smaller threshold leaves it
               // unchanged.
               if(GameData.thresholds[14] > GameData.persistentValues[0]) {
                  GameData.persistentValues[0] = GameData.thresholds[14];
               }
               break;
            case 47:
               // scheduleSeasonSlots runs before pickups is set to 2880, so anything it reads from
               // pickups is the value from before this put.
               FarmController.scheduleSeasonSlots(GameData.selfId);
               GameData.pickups.put(GameData.selfId, new Integer(2880));
               break;
            case 49:
               if(GameData.thresholds[16] == 0) {
                  GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.selfId);
                  // Type 49 uses the shortest period of these timers, 50, with timer 4.
                  Audio.scheduleTimer(4, GameData.selfId, GameData.cursorSprite.serialNumber, 50, true);
               }
               break;
            case 50:
               // Both pickups and signs must exist for this sprite or the unboxing throws. With
               // the type-50 defaults, 11520 and 57600, they differ and computeSlotRate runs; it
               // is skipped only when the two are equal.
               Audio.setDepth(spriteWorld, GameData.cursorSprite, 1440000, false);
               if(((Integer)GameData.pickups.get(GameData.selfId)).intValue() != ((Integer)GameData.signs.get(GameData.selfId)).intValue()) {
                  FarmController.computeSlotRate(GameData.selfId);
               }
               break;
            case 52:
               if(GameData.thresholds[16] == 0) {
                  // Resets keys and doors to 0 and enemies to 2880 before timer 5 is scheduled
                  // with 100; setSpriteDefaults seeds enemies with 0 for type 52, so this case
                  // changes it.
                  GameData.keys.put(GameData.selfId, new Integer(0));
                  GameData.enemies.put(GameData.selfId, new Integer(2880));
                  GameData.doors.put(GameData.selfId, new Integer(0));
                  GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.selfId);
                  Audio.scheduleTimer(5, GameData.selfId, GameData.cursorSprite.serialNumber, 100, true);
               }
               break;
            case 54:
               Audio.setDepth(spriteWorld, GameData.cursorSprite, 2592000, false);
               break;
            case 55:
               Audio.setDepth(spriteWorld, GameData.cursorSprite, 2880000, false);
               break;
            case 57:
               if(GameData.thresholds[16] == 0) {
                  GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.selfId);
                  // Type 57 schedules timer 9 with 1000, the same period type 27 uses for timer 6.
                  Audio.scheduleTimer(9, GameData.selfId, GameData.cursorSprite.serialNumber, 1000, true);
               }
               break;
            case 63:
               // randomRange is called with 2880 and 11520, then the result of randomOffset is
               // stored as pickups before the comparisons. A value of 2880 selects sequence 2,
               // 5760 sequence 25, 8640 sequence 26, and any other value, including 11520,
               // sequence 27.
               GameClock.randomRange(2880L, 11520L);
               GameData.pickups.put(GameData.selfId, new Integer(GameClock.randomOffset()));
               if(((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 2880) {
                  GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.selfId);
                  Audio.setSequence(spriteWorld, GameData.cursorSprite, 2);
               } else if(((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 5760) {
                  GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.selfId);
                  Audio.setSequence(spriteWorld, GameData.cursorSprite, 25);
               } else if(((Integer)GameData.pickups.get(GameData.selfId)).intValue() == 8640) {
                  GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.selfId);
                  Audio.setSequence(spriteWorld, GameData.cursorSprite, 26);
               } else {
                  GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.selfId);
                  Audio.setSequence(spriteWorld, GameData.cursorSprite, 27);
               }
               break;
            case 71:
               // The time label is updated before the count label, both on selfId.
               FarmController.updateTimeLabel(GameData.selfId);
               FarmController.updateCountLabel(GameData.selfId);
               break;
            case 84:
               // Same halving as type 26 (1152000 - width/2), but not offset by the view's x,
               // and with a y of 432000.
               Audio.setPosition(GameData.cursorSprite, (int)(1152000L - 2880L * GameClock.sizeX(spriteWorld, GameData.selfId) / 5760L), 432000);
               break;
            case 87: {
               // Three passes over World.groups[87]. Each pass raises groupRefCounts[87] first and
               // lowers it after, clamping at zero, and entries equal to -1 are skipped. Every
               // other member must have a LevelObjectTable in walls, or table.lockCount throws;
               // setSpriteDefaults gives type 87 one. cursorId is overwritten with each member and
               // is only restored when runSpriteScripts returns.
               IntList group = World.groups[87];
               World.groupRefCounts[87]++;

               for(int i = 0; i < group.size; ++i) {
                  if(group.items[i] != -1) {
                     GameData.cursorId = group.items[i];
                     LevelObjectTable table = (LevelObjectTable)GameData.walls.get(GameData.cursorId);
                     // A table with lockCount above 0 is replaced in walls by table.clone(), and
                     // the replacement is read back from the map, so clear() acts on the object
                     // now stored rather than on the locked one.
                     if(table.lockCount > 0) {
                        GameData.walls.put(GameData.cursorId, table.clone());
                        table = (LevelObjectTable)GameData.walls.get(GameData.cursorId);
                     }

                     // First pass: every member's walls table is emptied before any slotFor call
                     // of the second pass.
                     table.clear();
                  }
               }

               World.groupRefCounts[87]--;
               if(World.groupRefCounts[87] < 0) {
                  World.groupRefCounts[87] = 0;
               }

               // group is fetched again from World.groups for each pass, so a pass sees whatever
               // list is stored there at that moment.
               group = World.groups[87];
               World.groupRefCounts[87]++;

               for(int i = 0; i < group.size; ++i) {
                  if(group.items[i] != -1) {
                     GameData.cursorId = group.items[i];
                     LevelObjectTable table = (LevelObjectTable)GameData.walls.get(GameData.cursorId);
                     if(table.lockCount > 0) {
                        GameData.walls.put(GameData.cursorId, table.clone());
                        table = (LevelObjectTable)GameData.walls.get(GameData.cursorId);
                     }

                     // Second pass: each member's table gets a slot for this sprite, selfId, after
                     // the first pass emptied them all.
                     table.slotFor(GameData.selfId);
                  }
               }

               World.groupRefCounts[87]--;
               if(World.groupRefCounts[87] < 0) {
                  World.groupRefCounts[87] = 0;
               }

               group = World.groups[87];
               World.groupRefCounts[87]++;

               for(int i = 0; i < group.size; ++i) {
                  if(group.items[i] != -1) {
                     GameData.cursorId = group.items[i];
                     // Third pass hands each member id to FarmController.updateLockedSlots once
                     // every table has been cleared and given its new slot.
                     FarmController.updateLockedSlots(GameData.cursorId);
                  }
               }

               World.groupRefCounts[87]--;
               if(World.groupRefCounts[87] < 0) {
                  World.groupRefCounts[87] = 0;
               }

               // bugs grows by 2880 each time this case runs and rooms copies the new value. With
               // the type-87 default of 0, the first run gives bugs 2880 and then coins 0; a
               // second run gives 5760 and coins 2880. A missing bugs entry throws on unboxing.
               GameData.bugs.put(GameData.selfId, new Integer(((Integer)GameData.bugs.get(GameData.selfId)).intValue() + 2880));
               GameData.rooms.put(GameData.selfId, new Integer(((Integer)GameData.bugs.get(GameData.selfId)).intValue()));
               // Depth 8640 with true is set, processPlantingSlots runs, and then a fresh
               // getSpriteAt supplies the sprite that gets hidden.
               GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.selfId);
               Audio.setDepth(spriteWorld, GameData.cursorSprite, 8640, true);
               FarmController.processPlantingSlots(GameData.selfId);
               GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.selfId);
               Audio.setVisible(GameData.cursorSprite, false);
               if(((Integer)GameData.bugs.get(GameData.selfId)).intValue() == 2880) {
                  GameData.coins.put(GameData.selfId, new Integer(0));
               } else {
                  GameData.coins.put(GameData.selfId, new Integer(2880));
               }
               break;
            }
            case 89:
               // Types 89, 91, 92 and 93 differ only in the depth passed with true, 8640, 11520,
               // 17280 and 2880; each then plays sequence 2 on the sprite.
               Audio.setDepth(spriteWorld, GameData.cursorSprite, 8640, true);
               Audio.playSequence(spriteWorld, GameData.cursorSprite, 2);
               break;
            case 90:
               // Value 1 is half the width minus half of signs, using the same 2880/5760 halving
               // as type 26. A width of 11520 with signs at 2880 gives 5760 - 1440 = 4320. Value 2
               // is 0 and value 3 is signs itself; a missing signs entry throws.
               spriteWorld.getSpriteShape(GameData.selfId).setValue(1, (int)(2880L * GameClock.sizeX(spriteWorld, GameData.selfId) / 5760L - 2880L * ((Integer)GameData.signs.get(GameData.selfId)).intValue() / 5760L));
               spriteWorld.getSpriteShape(GameData.selfId).setValue(2, 0);
               spriteWorld.getSpriteShape(GameData.selfId).setValue(3, ((Integer)GameData.signs.get(GameData.selfId)).intValue());
               break;
            case 91:
               Audio.setDepth(spriteWorld, GameData.cursorSprite, 11520, true);
               Audio.playSequence(spriteWorld, GameData.cursorSprite, 2);
               break;
            case 92:
               Audio.setDepth(spriteWorld, GameData.cursorSprite, 17280, true);
               Audio.playSequence(spriteWorld, GameData.cursorSprite, 2);
               break;
            case 93:
               Audio.setDepth(spriteWorld, GameData.cursorSprite, 2880, true);
               Audio.playSequence(spriteWorld, GameData.cursorSprite, 2);
               break;
            default:
               break;
            }
         }

         // Runs after the first visited entry whether or not its flag bit was set, so the sprite
         // is marked before the second entry is looked at.
         if(!marked) {
            TileFlagTracker.getInstance().markDirty(spriteId);
            marked = true;
         }
      }

      // Restoring after all types lets callers find selfId and cursorId as they left them;
      // loadLevel0 and loadLevel19 use selfId right after this call to reach the same sprite.
      GameData.selfId = savedSelfId;
      GameData.cursorId = savedCursorId;
      GameData.cursorGroup = savedCursorGroup;
   }

   /**
    * Seeds the per-sprite map entries that each type's scripts expect. Keep it in step with
    * clearSpriteDefaults, which removes the same keys for the same types. selfId is pointed at
    * the sprite only for the duration of the call.
    */
   public static final void setSpriteDefaults(short type, int spriteId) {
      int savedSelfId = GameData.selfId;
      GameData.selfId = spriteId;
      // Map values are not all Integer. Type 25 puts LevelObjectTable objects in coins and
      // portals, 28 in pickups, 87 in walls, portals and enemies, and 91 in signs. Code that casts
      // these maps to Integer must know the sprite's type, or it throws ClassCastException.
      switch(type) {
      case 1:
         // Each put replaces any earlier entry for spriteId, so seeding two types that share a map
         // leaves the later type's value.
         GameData.pickups.put(spriteId, new Integer(0));
         break;
      case 10:
         GameData.pickups.put(spriteId, new Integer(0));
         break;
      case 14:
         GameData.pickups.put(spriteId, new Integer(0));
         break;
      case 15:
         GameData.pickups.put(spriteId, new Integer(0));
         GameData.signs.put(spriteId, new Integer(0));
         break;
      case 25:
         // Type 25 gets the largest set, twelve entries, and clearSpriteDefaults removes the same
         // twelve. Its walls value is an Integer, 14400, whereas type 87 stores a LevelObjectTable
         // there.
         GameData.pickups.put(spriteId, new Integer(230));
         GameData.signs.put(spriteId, new Integer(0));
         GameData.exits.put(spriteId, new Integer(0));
         GameData.bonuses.put(spriteId, new Integer(2592));
         GameData.walls.put(spriteId, new Integer(14400));
         // Each LevelObjectTable here is built on GameMain.instance.world, not on the static world
         // field of the spawn methods.
         GameData.coins.put(spriteId, new LevelObjectTable(GameMain.instance.world));
         GameData.portals.put(spriteId, new LevelObjectTable(GameMain.instance.world));
         GameData.switches.put(spriteId, new Integer(0));
         GameData.keys.put(spriteId, new Integer(0));
         GameData.doors.put(spriteId, new Integer(0));
         GameData.enemies.put(spriteId, new Integer(2880));
         GameData.items.put(spriteId, new Integer(0));
         break;
      case 26:
         GameData.pickups.put(spriteId, new Integer(0));
         GameData.signs.put(spriteId, new Integer(2880));
         break;
      case 27:
         GameData.pickups.put(spriteId, new Integer(0));
         break;
      case 28:
         GameData.pickups.put(spriteId, new LevelObjectTable(GameMain.instance.world));
         GameData.signs.put(spriteId, new Integer(0));
         break;
      case 29:
         GameData.pickups.put(spriteId, new Integer(0));
         break;
      case 30:
         GameData.pickups.put(spriteId, new Integer(2880));
         break;
      case 31:
         GameData.pickups.put(spriteId, new Integer(2880));
         break;
      case 32:
         GameData.pickups.put(spriteId, new Integer(2880));
         break;
      case 35:
         GameData.pickups.put(spriteId, new Integer(2880));
         break;
      case 41:
         GameData.pickups.put(spriteId, new Integer(2880));
         break;
      case 47:
         GameData.pickups.put(spriteId, new Integer(2880));
         break;
      case 48:
         GameData.signs.put(spriteId, new Integer(2880));
         break;
      case 49:
         GameData.coins.put(spriteId, new Integer(0));
         GameData.traps.put(spriteId, new Integer(0));
         GameData.portals.put(spriteId, new Integer(0));
         break;
      case 50:
         // Type 50's pickups and signs start unequal, 11520 and 57600, which decides whether
         // runSpriteScripts calls computeSlotRate for it.
         GameData.pickups.put(spriteId, new Integer(11520));
         GameData.signs.put(spriteId, new Integer(57600));
         GameData.exits.put(spriteId, new Integer(77760));
         GameData.bonuses.put(spriteId, new Integer(77760));
         GameData.walls.put(spriteId, new Integer(0));
         GameData.bugs.put(spriteId, new Integer(0));
         GameData.coins.put(spriteId, new Integer(0));
         break;
      case 52:
         GameData.keys.put(spriteId, new Integer(0));
         GameData.doors.put(spriteId, new Integer(0));
         GameData.enemies.put(spriteId, new Integer(0));
         break;
      case 53:
         GameData.switches.put(spriteId, new Integer(0));
         break;
      case 54:
         GameData.pickups.put(spriteId, new Integer(0));
         GameData.signs.put(spriteId, new Integer(0));
         GameData.exits.put(spriteId, new Integer(0));
         break;
      case 55:
         GameData.pickups.put(spriteId, new Integer(0));
         GameData.signs.put(spriteId, new Integer(0));
         GameData.exits.put(spriteId, new Integer(0));
         GameData.bonuses.put(spriteId, new Integer(0));
         break;
      case 57:
         GameData.exits.put(spriteId, new Integer(0));
         // Type 57 gets no pickups entry, only exits, bonuses, walls and bugs.
         GameData.bonuses.put(spriteId, new Integer(5760));
         GameData.walls.put(spriteId, new Integer(8640));
         GameData.bugs.put(spriteId, new Integer(11520));
         break;
      case 61:
         GameData.pickups.put(spriteId, new Integer(2880));
         GameData.signs.put(spriteId, new Integer(0));
         break;
      case 63:
         GameData.pickups.put(spriteId, new Integer(0));
         break;
      case 69:
         GameData.pickups.put(spriteId, new Integer(0));
         break;
      case 70:
         GameData.pickups.put(spriteId, new Integer(0));
         break;
      case 71:
         GameData.pickups.put(spriteId, new Integer(0));
         break;
      case 73:
         GameData.pickups.put(spriteId, new Integer(0));
         break;
      case 75:
         GameData.pickups.put(spriteId, new Integer(0));
         break;
      case 83:
         GameData.pickups.put(spriteId, new Integer(0));
         GameData.signs.put(spriteId, new Integer(0));
         break;
      case 86:
         GameData.rooms.put(spriteId, new Integer(0));
         break;
      case 87:
         // Type 87 is the only type seeded with negative values, -2880 in pickups, exits, coins
         // and items. Its bugs starts at 0, which the type-87 script raises to 2880 on its first
         // run.
         GameData.pickups.put(spriteId, new Integer(-2880));
         GameData.signs.put(spriteId, new Integer(2880));
         GameData.exits.put(spriteId, new Integer(-2880));
         // walls must hold a LevelObjectTable for every type-87 sprite, because the type-87 script
         // casts each group member's walls entry to that class.
         GameData.walls.put(spriteId, new LevelObjectTable(GameMain.instance.world));
         GameData.bugs.put(spriteId, new Integer(0));
         GameData.coins.put(spriteId, new Integer(-2880));
         GameData.portals.put(spriteId, new LevelObjectTable(GameMain.instance.world));
         GameData.switches.put(spriteId, new Integer(0));
         GameData.keys.put(spriteId, new Integer(0));
         GameData.enemies.put(spriteId, new LevelObjectTable(GameMain.instance.world));
         GameData.items.put(spriteId, new Integer(-2880));
         break;
      case 90:
         GameData.pickups.put(spriteId, new Integer(0));
         GameData.signs.put(spriteId, new Integer(0));
         break;
      case 91:
         GameData.signs.put(spriteId, new LevelObjectTable(GameMain.instance.world));
         break;
      // Types without a case, such as 8, 18 or 40, get no entries here.
      default:
         break;
      }

      GameData.selfId = savedSelfId;
   }

   /**
    * Decodes a level definition. definition[0] is the number of sprites and sizes the result, and
    * records follow from index 1 to the end of the array. Opcode 0 is three shorts and spawns a
    * bare sprite; opcode 2 is seven shorts, kind, x, y, depth, flipped and initialize, for
    * spawnSimpleSprite; opcode 3 is eight shorts, the same with a layer before initialize, for
    * spawnSprite. Positions and depth are multiplied by 2880, and flags are true only when exactly
    * 1. Ids are stored in record order, which is what the loaders' index switches refer to.
    */
   private static int[] parseSpriteCollection(short[] definition) {
      int[] sprites;
      // Fewer than three shorts yields an empty array, so an empty definition or one holding only
      // a count spawns no sprites and is never indexed.
      if(definition.length < 3) {
         sprites = new int[0];
      } else {
         // The count must match the records. More records than the count run past the array end
         // and throw, and fewer leave trailing zeros that the loaders then use as sprite id 0.
         sprites = new int[definition[0]];
         int count = 0;
         int pos = 1;

         while(pos < definition.length) {
            switch(definition[pos]) {
            case 0:
               // Only definition[pos + 1], the kind, goes to spawnBareSprite, while the step of
               // three still covers the whole record.
               sprites[count++] = spawnBareSprite(definition[pos + 1]);
               pos += 3;
               break;
            case 2:
               // Example: the record 2, 69, 10, 5, 1, 0, 1 calls spawnSimpleSprite(69, 28800,
               // 14400, 2880, false, true) and moves pos on by seven.
               sprites[count++] = spawnSimpleSprite(definition[pos + 1], definition[pos + 2] * 2880, definition[pos + 3] * 2880, definition[pos + 4] * 2880, definition[pos + 5] == 1, definition[pos + 6] == 1);
               pos += 7;
               break;
            case 3:
               // Example: the record 3, 24, 10, 5, 1, 1, 2, 0 calls spawnSprite(24, 28800, 14400,
               // 2880, true, 2, false); the layer short is passed as is, not scaled.
               sprites[count++] = spawnSprite(definition[pos + 1], definition[pos + 2] * 2880, definition[pos + 3] * 2880, definition[pos + 4] * 2880, definition[pos + 5] == 1, definition[pos + 6], definition[pos + 7] == 1);
               pos += 8;
               break;
            default:
               // An unknown opcode aborts the whole parse. Sprites spawned from earlier records
               // remain in the world, but no array reaches the loader. A record cut short at the
               // end of the array throws an index exception instead.
               throw new RuntimeException("Error: Invalid sprite collection definition");
            }
         }
      }

      return sprites;
   }

   /**
    * Spawns a bare sprite with no position, layer or animation. It returns -1 for -2 or an unknown
    * kind. The default branch returns without restoring cursorId, leaving it at -1.
    */
   private static int spawnBareSprite(int kind) {
      int savedCursorId = GameData.cursorId;
      GameData.cursorId = -1;
      switch(kind) {
      case -2:
         break;
      case 1:
         // obtainBare receives only the tileData entry; kinds 1, 14, 15, 43 and 47 use entries 36,
         // 48, 49, 67 and 71.
         GameData.cursorId = world.addSprite(TextBlock.obtainBare(GameData.tileData[36]));
         break;
      case 14:
         GameData.cursorId = world.addSprite(TextBlock.obtainBare(GameData.tileData[48]));
         break;
      case 15:
         GameData.cursorId = world.addSprite(TextBlock.obtainBare(GameData.tileData[49]));
         break;
      case 43:
         GameData.cursorId = world.addSprite(TextBlock.obtainBare(GameData.tileData[67]));
         break;
      case 47:
         GameData.cursorId = world.addSprite(TextBlock.obtainBare(GameData.tileData[71]));
         break;
      default:
         return -1;
      }

      int spriteId = GameData.cursorId;
      GameData.cursorId = savedCursorId;
      return spriteId;
   }

   /**
    * Loads the scene for backdrop 20 from levelData[19] at 800 by 480, origin 0,0. Its first pass
    * gives sprites 1, 2 and 3 animationData[19], [20] and [21], the animations spawnSprite kinds
    * 44 and 45 and spawnSimpleSprite kind 46 get when initialize is set. The second pass then runs
    * scripts for sprites 0 to 3 only.
    */
   public static final void loadLevel20() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(20));
      Audio.setSize(800, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 0);
      Audio.setViewY(spriteWorld, 0);
      int[] sprites = parseSpriteCollection(GameData.levelData[19]);

      // Each pass points cursorId and selfId at the current sprite because both override and
      // script code read them from GameData.
      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 1:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[19]);
            break;
         case 2:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[20]);
            break;
         case 3:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[21]);
            break;
         default:
            break;
         }
      }

      // Scripts start only after every first-pass override is in place, so a script reading
      // another sprite's entries sees that sprite's overridden values.
      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         switch(index) {
         case 0:
         case 1:
         case 2:
         case 3:
            runSpriteScripts(GameData.cursorId);
            break;
         default:
            break;
         }
      }

      // No repeating event is scheduled here, unlike loadLevel2 and loadLevel4 through
      // loadLevel18.
      GameMain.instance.startGame();
   }

   /**
    * Removes exactly the keys setSpriteDefaults seeds for the same type, map for map, and leaves
    * selfId alone. Removal does not depend on the stored value, so LevelObjectTable entries are
    * dropped the same way as Integer ones. Types without a case, as in setSpriteDefaults, remove
    * nothing.
    */
   public static final void clearSpriteDefaults(short type, int spriteId) {
      switch(type) {
      case 1:
         GameData.pickups.remove(spriteId);
         break;
      case 10:
         GameData.pickups.remove(spriteId);
         break;
      case 14:
         GameData.pickups.remove(spriteId);
         break;
      case 15:
         GameData.pickups.remove(spriteId);
         GameData.signs.remove(spriteId);
         break;
      case 25:
         // Type 25's twelve removals and type 87's eleven mirror the two largest seeding cases one
         // to one.
         GameData.pickups.remove(spriteId);
         GameData.signs.remove(spriteId);
         GameData.exits.remove(spriteId);
         GameData.bonuses.remove(spriteId);
         GameData.walls.remove(spriteId);
         GameData.coins.remove(spriteId);
         GameData.portals.remove(spriteId);
         GameData.switches.remove(spriteId);
         GameData.keys.remove(spriteId);
         GameData.doors.remove(spriteId);
         GameData.enemies.remove(spriteId);
         GameData.items.remove(spriteId);
         break;
      case 26:
         GameData.pickups.remove(spriteId);
         GameData.signs.remove(spriteId);
         break;
      case 27:
         GameData.pickups.remove(spriteId);
         break;
      case 28:
         GameData.pickups.remove(spriteId);
         GameData.signs.remove(spriteId);
         break;
      case 29:
         GameData.pickups.remove(spriteId);
         break;
      case 30:
         GameData.pickups.remove(spriteId);
         break;
      case 31:
         GameData.pickups.remove(spriteId);
         break;
      case 32:
         GameData.pickups.remove(spriteId);
         break;
      case 35:
         GameData.pickups.remove(spriteId);
         break;
      case 41:
         GameData.pickups.remove(spriteId);
         break;
      case 47:
         GameData.pickups.remove(spriteId);
         break;
      case 48:
         GameData.signs.remove(spriteId);
         break;
      case 49:
         // Type 49 is the only type whose defaults include traps, so this is the only removal of
         // traps here.
         GameData.coins.remove(spriteId);
         GameData.traps.remove(spriteId);
         GameData.portals.remove(spriteId);
         break;
      case 50:
         GameData.pickups.remove(spriteId);
         GameData.signs.remove(spriteId);
         GameData.exits.remove(spriteId);
         GameData.bonuses.remove(spriteId);
         GameData.walls.remove(spriteId);
         GameData.bugs.remove(spriteId);
         GameData.coins.remove(spriteId);
         break;
      case 52:
         GameData.keys.remove(spriteId);
         GameData.doors.remove(spriteId);
         GameData.enemies.remove(spriteId);
         break;
      case 53:
         GameData.switches.remove(spriteId);
         break;
      case 54:
         GameData.pickups.remove(spriteId);
         GameData.signs.remove(spriteId);
         GameData.exits.remove(spriteId);
         break;
      case 55:
         GameData.pickups.remove(spriteId);
         GameData.signs.remove(spriteId);
         GameData.exits.remove(spriteId);
         GameData.bonuses.remove(spriteId);
         break;
      case 57:
         GameData.exits.remove(spriteId);
         GameData.bonuses.remove(spriteId);
         GameData.walls.remove(spriteId);
         GameData.bugs.remove(spriteId);
         break;
      case 61:
         GameData.pickups.remove(spriteId);
         GameData.signs.remove(spriteId);
         break;
      case 63:
         GameData.pickups.remove(spriteId);
         break;
      case 69:
         GameData.pickups.remove(spriteId);
         break;
      case 70:
         GameData.pickups.remove(spriteId);
         break;
      case 71:
         GameData.pickups.remove(spriteId);
         break;
      case 73:
         GameData.pickups.remove(spriteId);
         break;
      case 75:
         GameData.pickups.remove(spriteId);
         break;
      case 83:
         GameData.pickups.remove(spriteId);
         GameData.signs.remove(spriteId);
         break;
      case 86:
         GameData.rooms.remove(spriteId);
         break;
      case 87:
         GameData.pickups.remove(spriteId);
         GameData.signs.remove(spriteId);
         GameData.exits.remove(spriteId);
         GameData.walls.remove(spriteId);
         GameData.bugs.remove(spriteId);
         GameData.coins.remove(spriteId);
         GameData.portals.remove(spriteId);
         GameData.switches.remove(spriteId);
         GameData.keys.remove(spriteId);
         GameData.enemies.remove(spriteId);
         GameData.items.remove(spriteId);
         break;
      case 90:
         GameData.pickups.remove(spriteId);
         GameData.signs.remove(spriteId);
         break;
      case 91:
         GameData.signs.remove(spriteId);
         break;
      default:
         break;
      }
   }

   /**
    * Same view and sprite source as loadLevel20, levelData[19] at 800 by 480 and origin 0,0, but
    * on backdrop 19, with identical animation overrides for sprites 1 to 3. Scripts run for
    * sprites 0 to 3, then startGame follows without a repeating event.
    */
   public static final void loadLevel19() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(19));
      Audio.setSize(800, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 0);
      Audio.setViewY(spriteWorld, 0);
      int[] sprites = parseSpriteCollection(GameData.levelData[19]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 1:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[19]);
            break;
         case 2:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[20]);
            break;
         case 3:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[21]);
            break;
         default:
            break;
         }
      }

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 0:
         case 1:
         case 2:
            runSpriteScripts(GameData.cursorId);
            break;
         case 3:
            runSpriteScripts(GameData.cursorId);
            // Setting text slot 0 after the scripts replaces any text they wrote there; selfId
            // still names sprite 3 because runSpriteScripts restores it.
            spriteWorld.getSpriteShape(GameData.selfId).setText(0, ResourceManager.strings[0]);
            break;
         default:
            break;
         }
      }

      GameMain.instance.startGame();
   }

   /**
    * Builds backdrop 18 at 1600 by 480 from levelData[18], with origin 0,0. The first pass seeds
    * per-index map values, sets frame 2 on sprites 49 to 51, gives sprite 57 bounds and gives
    * sprites 58 to 60 animations. Scripts then run for sprites 0 through 63, and repeating event 7
    * is scheduled before startGame.
    */
   public static final void loadLevel18() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(18));
      Audio.setSize(1600, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 0);
      Audio.setViewY(spriteWorld, 0);
      int[] sprites = parseSpriteCollection(GameData.levelData[18]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         // Indices 1 and 52 take the set spawnSprite seeds for kind 23. The other four-value
         // groups below likewise match kinds 37, 38, 39, 34, 36, 33 and 22 in that order.
         case 1:
         case 52:
            GameData.pickups.put(GameData.cursorId, new Integer(63360));
            GameData.signs.put(GameData.cursorId, new Integer(403200));
            GameData.exits.put(GameData.cursorId, new Integer(293760));
            GameData.bonuses.put(GameData.cursorId, new Integer(46080));
            break;
         case 2:
         case 5:
         case 10:
         case 28:
            GameData.pickups.put(GameData.cursorId, new Integer(48960));
            GameData.signs.put(GameData.cursorId, new Integer(383040));
            GameData.exits.put(GameData.cursorId, new Integer(51840));
            GameData.bonuses.put(GameData.cursorId, new Integer(285120));
            break;
         case 3:
         case 8:
         case 48:
            GameData.pickups.put(GameData.cursorId, new Integer(92160));
            GameData.signs.put(GameData.cursorId, new Integer(751680));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 4:
         case 6:
         case 11:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(720000));
            GameData.exits.put(GameData.cursorId, new Integer(80640));
            GameData.bonuses.put(GameData.cursorId, new Integer(259200));
            break;
         case 7:
         case 14:
         case 15:
         case 16:
         case 17:
         case 25:
         case 26:
         case 29:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(144000));
            GameData.exits.put(GameData.cursorId, new Integer(66240));
            GameData.bonuses.put(GameData.cursorId, new Integer(66240));
            break;
         case 9:
         case 24:
         case 47:
            GameData.pickups.put(GameData.cursorId, new Integer(51840));
            GameData.signs.put(GameData.cursorId, new Integer(383040));
            GameData.exits.put(GameData.cursorId, new Integer(264960));
            GameData.bonuses.put(GameData.cursorId, new Integer(31680));
            break;
         case 12:
         case 13:
         case 42:
            GameData.pickups.put(GameData.cursorId, new Integer(66240));
            GameData.signs.put(GameData.cursorId, new Integer(302400));
            GameData.exits.put(GameData.cursorId, new Integer(40320));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         // Index 39 gets signs 0, the single value spawnSprite writes for kind 41.
         case 39:
            GameData.signs.put(GameData.cursorId, new Integer(0));
            break;
         case 49:
         case 50:
         case 51:
            // getSpriteAt is used here because setSpriteFrame takes the TextBlock, while the
            // animation cases reach the shape through getSpriteShape by id.
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteFrame(GameData.cursorSprite, 2);
            break;
         case 54:
            GameData.pickups.put(GameData.cursorId, new Integer(86400));
            GameData.signs.put(GameData.cursorId, new Integer(328320));
            GameData.exits.put(GameData.cursorId, new Integer(37440));
            GameData.bonuses.put(GameData.cursorId, new Integer(37440));
            break;
         case 57:
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            // Each loader hands its own four literal ints to setSpriteBounds for one sprite; here
            // that sprite is index 57.
            Audio.setSpriteBounds(spriteWorld, GameData.cursorSprite, 887040, 0, 817920, 604800);
            break;
         case 58:
            // Sprites 58, 59 and 60 get animationData[17], [16] and [18], the animations of
            // spawnSprite kinds 27, 26 and 30.
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[17]);
            break;
         case 59:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[16]);
            break;
         case 60:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[18]);
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // The lower bound always holds since index starts at 0. Only the upper bound limits which
         // sprites run scripts, so a sprite placed past index 63 in levelData[18] gets none.
         if(index >= 0 && index <= 63) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      // Repeating event 7 is scheduled only after every script has run, with Integer.MAX_VALUE as
      // its second argument.
      Audio.scheduleRepeating(7, Integer.MAX_VALUE, 1, true);
      GameMain.instance.startGame();
   }

   /**
    * Backdrop 17 at 1600 by 480, with the view starting at -5760, -5760 and sprites from
    * levelData[17]. Overrides cover indices 1 to 67, with bounds on sprite 64. Scripts run for
    * indices 0 through 70, and repeating event 8 is scheduled.
    */
   public static final void loadLevel17() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(17));
      Audio.setSize(1600, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, -5760);
      Audio.setViewY(spriteWorld, -5760);
      int[] sprites = parseSpriteCollection(GameData.levelData[17]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         // Indices 1, 2 and 3 take the kind 23, kind 16 and kind 36 value sets in turn.
         case 1:
            GameData.pickups.put(GameData.cursorId, new Integer(63360));
            GameData.signs.put(GameData.cursorId, new Integer(403200));
            GameData.exits.put(GameData.cursorId, new Integer(293760));
            GameData.bonuses.put(GameData.cursorId, new Integer(46080));
            break;
         case 2:
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(43200));
            break;
         case 3:
            GameData.pickups.put(GameData.cursorId, new Integer(51840));
            GameData.signs.put(GameData.cursorId, new Integer(383040));
            GameData.exits.put(GameData.cursorId, new Integer(264960));
            GameData.bonuses.put(GameData.cursorId, new Integer(31680));
            break;
         case 12:
         case 14:
         case 22:
         case 50:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(144000));
            GameData.exits.put(GameData.cursorId, new Integer(66240));
            GameData.bonuses.put(GameData.cursorId, new Integer(66240));
            break;
         case 13:
         case 21:
            GameData.pickups.put(GameData.cursorId, new Integer(48960));
            GameData.signs.put(GameData.cursorId, new Integer(383040));
            GameData.exits.put(GameData.cursorId, new Integer(51840));
            GameData.bonuses.put(GameData.cursorId, new Integer(285120));
            break;
         case 15:
         case 30:
            GameData.pickups.put(GameData.cursorId, new Integer(66240));
            GameData.signs.put(GameData.cursorId, new Integer(302400));
            GameData.exits.put(GameData.cursorId, new Integer(40320));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 23:
         case 55:
            GameData.pickups.put(GameData.cursorId, new Integer(92160));
            GameData.signs.put(GameData.cursorId, new Integer(751680));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 24:
            GameData.pickups.put(GameData.cursorId, new Integer(86400));
            GameData.signs.put(GameData.cursorId, new Integer(328320));
            GameData.exits.put(GameData.cursorId, new Integer(37440));
            GameData.bonuses.put(GameData.cursorId, new Integer(37440));
            break;
         case 27:
            GameData.pickups.put(GameData.cursorId, new Integer(83520));
            GameData.signs.put(GameData.cursorId, new Integer(429120));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(285120));
            break;
         // Indices 45 and 53 get the signs-only override of 0.
         case 45:
         case 53:
            GameData.signs.put(GameData.cursorId, new Integer(0));
            break;
         case 60:
         case 61:
            // Sprites 60 and 61 are put on frame 2 before any script runs.
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteFrame(GameData.cursorSprite, 2);
            break;
         case 64:
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteBounds(spriteWorld, GameData.cursorSprite, 688320, 5760, 849600, 671040);
            break;
         case 65:
            // Sprites 65, 66 and 67 get [16], [17] and [18] in ascending order, whereas
            // loadLevel18 gives its first two sprites [17] and [16].
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[16]);
            break;
         case 66:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[17]);
            break;
         case 67:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[18]);
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Scripts run for indices 0 through 70; any later sprite runs none.
         if(index >= 0 && index <= 70) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      // This level schedules repeating event 8, where loadLevel18 uses 7.
      Audio.scheduleRepeating(8, Integer.MAX_VALUE, 1, true);
      GameMain.instance.startGame();
   }

   /**
    * Backdrop 16 at 1600 by 480, with the view starting at -5760, -23040 and sprites from
    * levelData[16]. Scripts run for indices 0 through 69, and repeating event 8 follows.
    */
   public static final void loadLevel16() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(16));
      Audio.setSize(1600, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, -5760);
      Audio.setViewY(spriteWorld, -23040);
      int[] sprites = parseSpriteCollection(GameData.levelData[16]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 1:
         // One label list can cover sprites far apart in the file, such as 1, 60 and 62, so these
         // numbers depend on the record order in levelData[16].
         case 60:
         case 62:
            GameData.pickups.put(GameData.cursorId, new Integer(63360));
            GameData.signs.put(GameData.cursorId, new Integer(403200));
            GameData.exits.put(GameData.cursorId, new Integer(293760));
            GameData.bonuses.put(GameData.cursorId, new Integer(46080));
            break;
         case 2:
         case 5:
         case 16:
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(43200));
            break;
         case 3:
            GameData.pickups.put(GameData.cursorId, new Integer(83520));
            GameData.signs.put(GameData.cursorId, new Integer(429120));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(285120));
            break;
         case 6:
         case 12:
            GameData.pickups.put(GameData.cursorId, new Integer(92160));
            GameData.signs.put(GameData.cursorId, new Integer(751680));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 7:
         case 8:
         case 9:
         case 10:
         case 23:
         case 37:
            GameData.pickups.put(GameData.cursorId, new Integer(66240));
            GameData.signs.put(GameData.cursorId, new Integer(302400));
            GameData.exits.put(GameData.cursorId, new Integer(40320));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 11:
         case 32:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(144000));
            GameData.exits.put(GameData.cursorId, new Integer(66240));
            GameData.bonuses.put(GameData.cursorId, new Integer(66240));
            break;
         case 13:
            // Index 13 is the only sprite here with the kind 21 set.
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(734400));
            GameData.exits.put(GameData.cursorId, new Integer(48960));
            GameData.bonuses.put(GameData.cursorId, new Integer(236160));
            break;
         case 14:
         case 15:
         case 52:
            GameData.pickups.put(GameData.cursorId, new Integer(86400));
            GameData.signs.put(GameData.cursorId, new Integer(328320));
            GameData.exits.put(GameData.cursorId, new Integer(37440));
            GameData.bonuses.put(GameData.cursorId, new Integer(37440));
            break;
         case 17:
            GameData.pickups.put(GameData.cursorId, new Integer(51840));
            GameData.signs.put(GameData.cursorId, new Integer(383040));
            GameData.exits.put(GameData.cursorId, new Integer(264960));
            GameData.bonuses.put(GameData.cursorId, new Integer(31680));
            break;
         case 45:
            GameData.signs.put(GameData.cursorId, new Integer(0));
            break;
         case 51:
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteFrame(GameData.cursorSprite, 2);
            break;
         case 63:
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            // Sprite 63 takes the bounds, just before the animation sprites 64 to 66.
            Audio.setSpriteBounds(spriteWorld, GameData.cursorSprite, 290880, 728640, 728640, 613440);
            break;
         case 64:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[16]);
            break;
         case 65:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[17]);
            break;
         case 66:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[18]);
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Scripts run for indices 0 through 69.
         if(index >= 0 && index <= 69) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      Audio.scheduleRepeating(8, Integer.MAX_VALUE, 1, true);
      GameMain.instance.startGame();
   }

   /**
    * Backdrop 15 at 1600 by 480, origin 0,0, with sprites from levelData[15]. Scripts run for
    * indices 0 through 64, then repeating event 7 is scheduled.
    */
   public static final void loadLevel15() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(15));
      Audio.setSize(1600, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 0);
      Audio.setViewY(spriteWorld, 0);
      int[] sprites = parseSpriteCollection(GameData.levelData[15]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         // Indices 1 and 32 take the kind 19 set.
         case 1:
         case 32:
            GameData.pickups.put(GameData.cursorId, new Integer(83520));
            GameData.signs.put(GameData.cursorId, new Integer(429120));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(285120));
            break;
         case 2:
         case 14:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(144000));
            GameData.exits.put(GameData.cursorId, new Integer(66240));
            GameData.bonuses.put(GameData.cursorId, new Integer(66240));
            break;
         case 3:
         case 19:
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(43200));
            break;
         case 4:
         case 28:
         case 33:
            GameData.pickups.put(GameData.cursorId, new Integer(92160));
            GameData.signs.put(GameData.cursorId, new Integer(751680));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 10:
         case 18:
            GameData.pickups.put(GameData.cursorId, new Integer(51840));
            GameData.signs.put(GameData.cursorId, new Integer(383040));
            GameData.exits.put(GameData.cursorId, new Integer(264960));
            GameData.bonuses.put(GameData.cursorId, new Integer(31680));
            break;
         case 11:
         case 34:
            GameData.pickups.put(GameData.cursorId, new Integer(48960));
            GameData.signs.put(GameData.cursorId, new Integer(383040));
            GameData.exits.put(GameData.cursorId, new Integer(51840));
            GameData.bonuses.put(GameData.cursorId, new Integer(285120));
            break;
         case 13:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(720000));
            GameData.exits.put(GameData.cursorId, new Integer(80640));
            GameData.bonuses.put(GameData.cursorId, new Integer(259200));
            break;
         case 22:
         case 49:
            GameData.pickups.put(GameData.cursorId, new Integer(86400));
            GameData.signs.put(GameData.cursorId, new Integer(328320));
            GameData.exits.put(GameData.cursorId, new Integer(37440));
            GameData.bonuses.put(GameData.cursorId, new Integer(37440));
            break;
         case 26:
            GameData.pickups.put(GameData.cursorId, new Integer(77760));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(34560));
            break;
         case 29:
            GameData.pickups.put(GameData.cursorId, new Integer(66240));
            GameData.signs.put(GameData.cursorId, new Integer(302400));
            GameData.exits.put(GameData.cursorId, new Integer(40320));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 46:
         case 47:
            // Indices 46 and 47 both get signs 0.
            GameData.signs.put(GameData.cursorId, new Integer(0));
            break;
         case 53:
         case 54:
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteFrame(GameData.cursorSprite, 2);
            break;
         case 58:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[17]);
            break;
         case 59:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[16]);
            break;
         case 60:
            // The bounds sprite is 60, between the animation sprites 58, 59 and 61, so the three
            // animations are not on consecutive indices here.
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteBounds(spriteWorld, GameData.cursorSprite, 840960, 224640, 852480, 642240);
            break;
         case 61:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[18]);
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Scripts run for indices 0 through 64.
         if(index >= 0 && index <= 64) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      Audio.scheduleRepeating(7, Integer.MAX_VALUE, 1, true);
      GameMain.instance.startGame();
   }

   /**
    * Backdrop 14 at 1600 by 480, with the view starting at 11520, 0 and sprites from
    * levelData[14]. Scripts run for indices 0 through 64, and repeating event 8 is scheduled.
    */
   public static final void loadLevel14() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(14));
      Audio.setSize(1600, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 11520);
      Audio.setViewY(spriteWorld, 0);
      int[] sprites = parseSpriteCollection(GameData.levelData[14]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 1:
         case 10:
         case 18:
         case 22:
         case 25:
            // Five indices, 1, 10, 18, 22 and 25, share the kind 33 set.
            GameData.pickups.put(GameData.cursorId, new Integer(66240));
            GameData.signs.put(GameData.cursorId, new Integer(302400));
            GameData.exits.put(GameData.cursorId, new Integer(40320));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 2:
         case 3:
            GameData.pickups.put(GameData.cursorId, new Integer(63360));
            GameData.signs.put(GameData.cursorId, new Integer(403200));
            GameData.exits.put(GameData.cursorId, new Integer(293760));
            GameData.bonuses.put(GameData.cursorId, new Integer(46080));
            break;
         case 7:
         case 24:
         case 29:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(144000));
            GameData.exits.put(GameData.cursorId, new Integer(66240));
            GameData.bonuses.put(GameData.cursorId, new Integer(66240));
            break;
         case 8:
            GameData.pickups.put(GameData.cursorId, new Integer(92160));
            GameData.signs.put(GameData.cursorId, new Integer(751680));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 9:
         case 14:
            GameData.pickups.put(GameData.cursorId, new Integer(83520));
            GameData.signs.put(GameData.cursorId, new Integer(429120));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(285120));
            break;
         case 11:
         case 20:
         case 21:
         case 23:
            GameData.pickups.put(GameData.cursorId, new Integer(86400));
            GameData.signs.put(GameData.cursorId, new Integer(328320));
            GameData.exits.put(GameData.cursorId, new Integer(37440));
            GameData.bonuses.put(GameData.cursorId, new Integer(37440));
            break;
         // Index 13 is seeded with the kind 34 set and also put on frame 2, the only sprite in
         // this loader that gets both.
         case 13:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(144000));
            GameData.exits.put(GameData.cursorId, new Integer(66240));
            GameData.bonuses.put(GameData.cursorId, new Integer(66240));
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteFrame(GameData.cursorSprite, 2);
            break;
         case 16:
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(43200));
            break;
         case 48:
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteFrame(GameData.cursorSprite, 2);
            break;
         case 49:
            GameData.signs.put(GameData.cursorId, new Integer(0));
            break;
         case 58:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[17]);
            break;
         case 59:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[16]);
            break;
         case 60:
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            // Sprite 60 takes the bounds, between the animation sprites 58, 59 and 61.
            Audio.setSpriteBounds(spriteWorld, GameData.cursorSprite, 578880, 325440, 846720, 668160);
            break;
         case 61:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[18]);
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Scripts run for indices 0 through 64.
         if(index >= 0 && index <= 64) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      Audio.scheduleRepeating(8, Integer.MAX_VALUE, 1, true);
      GameMain.instance.startGame();
   }

   /**
    * Backdrop 13 at 1600 by 480, with the view starting at 8640, -5760 and sprites from
    * levelData[13]. It has no frame overrides; bounds go to sprite 11 and animations to sprites
    * 16, 17 and 20. Scripts run for indices 0 to 42, then repeating event 7 is scheduled.
    */
   public static final void loadLevel13() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(13));
      Audio.setSize(1600, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 8640);
      Audio.setViewY(spriteWorld, -5760);
      int[] sprites = parseSpriteCollection(GameData.levelData[13]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         // Indices 1 to 4 each get a different set, those of kinds 34, 37, 38 and 39 in that
         // order.
         case 1:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(144000));
            GameData.exits.put(GameData.cursorId, new Integer(66240));
            GameData.bonuses.put(GameData.cursorId, new Integer(66240));
            break;
         case 2:
            GameData.pickups.put(GameData.cursorId, new Integer(48960));
            GameData.signs.put(GameData.cursorId, new Integer(383040));
            GameData.exits.put(GameData.cursorId, new Integer(51840));
            GameData.bonuses.put(GameData.cursorId, new Integer(285120));
            break;
         case 3:
            GameData.pickups.put(GameData.cursorId, new Integer(92160));
            GameData.signs.put(GameData.cursorId, new Integer(751680));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 4:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(720000));
            GameData.exits.put(GameData.cursorId, new Integer(80640));
            GameData.bonuses.put(GameData.cursorId, new Integer(259200));
            break;
         case 5:
         case 6:
         case 24:
         case 25:
            // Indices 5, 6, 24 and 25 share the kind 23 set.
            GameData.pickups.put(GameData.cursorId, new Integer(63360));
            GameData.signs.put(GameData.cursorId, new Integer(403200));
            GameData.exits.put(GameData.cursorId, new Integer(293760));
            GameData.bonuses.put(GameData.cursorId, new Integer(46080));
            break;
         case 7:
         case 8:
         case 21:
         case 36:
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(43200));
            break;
         case 11:
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteBounds(spriteWorld, GameData.cursorSprite, 892800, 213120, 1016640, 624960);
            break;
         case 16:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[16]);
            break;
         case 17:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[17]);
            break;
         case 20:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[18]);
            break;
         case 27:
            GameData.pickups.put(GameData.cursorId, new Integer(51840));
            GameData.signs.put(GameData.cursorId, new Integer(383040));
            GameData.exits.put(GameData.cursorId, new Integer(264960));
            GameData.bonuses.put(GameData.cursorId, new Integer(31680));
            break;
         case 33:
            GameData.pickups.put(GameData.cursorId, new Integer(86400));
            GameData.signs.put(GameData.cursorId, new Integer(328320));
            GameData.exits.put(GameData.cursorId, new Integer(37440));
            GameData.bonuses.put(GameData.cursorId, new Integer(37440));
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Scripts run for indices 0 through 42.
         if(index >= 0 && index <= 42) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      Audio.scheduleRepeating(7, Integer.MAX_VALUE, 1, true);
      GameMain.instance.startGame();
   }

   /**
    * Backdrop 12 at 1600 by 480, with the view starting at 8640, -5760 and sprites from
    * levelData[12]. Scripts run for indices 0 through 50, then repeating event 7 is scheduled.
    */
   public static final void loadLevel12() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(12));
      Audio.setSize(1600, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 8640);
      Audio.setViewY(spriteWorld, -5760);
      int[] sprites = parseSpriteCollection(GameData.levelData[12]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 1:
         case 22:
            GameData.pickups.put(GameData.cursorId, new Integer(66240));
            GameData.signs.put(GameData.cursorId, new Integer(302400));
            GameData.exits.put(GameData.cursorId, new Integer(40320));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 2:
            GameData.pickups.put(GameData.cursorId, new Integer(92160));
            GameData.signs.put(GameData.cursorId, new Integer(751680));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 3:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(144000));
            GameData.exits.put(GameData.cursorId, new Integer(66240));
            GameData.bonuses.put(GameData.cursorId, new Integer(66240));
            break;
         case 4:
         case 15:
         case 24:
         case 30:
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(43200));
            break;
         case 7:
            // Bounds go to sprite 7, and animations to sprites 8, 9 and 12.
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteBounds(spriteWorld, GameData.cursorSprite, 745920, 561600, 809280, 645120);
            break;
         case 8:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[16]);
            break;
         case 9:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[17]);
            break;
         case 12:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[18]);
            break;
         case 14:
         case 29:
            // Indices 14 and 29 get the signs-only override of 0.
            GameData.signs.put(GameData.cursorId, new Integer(0));
            break;
         case 23:
            GameData.pickups.put(GameData.cursorId, new Integer(77760));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(34560));
            break;
         case 33:
         case 34:
         case 35:
         case 36:
            // Indices 33 to 36 share the kind 22 set.
            GameData.pickups.put(GameData.cursorId, new Integer(86400));
            GameData.signs.put(GameData.cursorId, new Integer(328320));
            GameData.exits.put(GameData.cursorId, new Integer(37440));
            GameData.bonuses.put(GameData.cursorId, new Integer(37440));
            break;
         case 48:
            // Only sprite 48 is put on frame 2 in this level.
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteFrame(GameData.cursorSprite, 2);
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Scripts run for indices 0 through 50.
         if(index >= 0 && index <= 50) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      Audio.scheduleRepeating(7, Integer.MAX_VALUE, 1, true);
      GameMain.instance.startGame();
   }

   /**
    * Backdrop 11 at 1600 by 480, with the view starting at x 1566720 and y -14400 and sprites from
    * levelData[11]. Scripts run for indices 0 through 64, then repeating event 8 is scheduled.
    */
   public static final void loadLevel11() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(11));
      Audio.setSize(1600, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 1566720);
      Audio.setViewY(spriteWorld, -14400);
      int[] sprites = parseSpriteCollection(GameData.levelData[11]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 1:
            GameData.pickups.put(GameData.cursorId, new Integer(92160));
            GameData.signs.put(GameData.cursorId, new Integer(751680));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 2:
         case 9:
         case 16:
         case 22:
         case 29:
         case 45:
            // Six indices share the kind 16 set.
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(43200));
            break;
         case 3:
         case 8:
         case 21:
            GameData.pickups.put(GameData.cursorId, new Integer(86400));
            GameData.signs.put(GameData.cursorId, new Integer(328320));
            GameData.exits.put(GameData.cursorId, new Integer(37440));
            GameData.bonuses.put(GameData.cursorId, new Integer(37440));
            break;
         case 10:
            GameData.pickups.put(GameData.cursorId, new Integer(63360));
            GameData.signs.put(GameData.cursorId, new Integer(403200));
            GameData.exits.put(GameData.cursorId, new Integer(293760));
            GameData.bonuses.put(GameData.cursorId, new Integer(46080));
            break;
         case 13:
         case 18:
            GameData.pickups.put(GameData.cursorId, new Integer(66240));
            GameData.signs.put(GameData.cursorId, new Integer(302400));
            GameData.exits.put(GameData.cursorId, new Integer(40320));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 14:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(720000));
            GameData.exits.put(GameData.cursorId, new Integer(80640));
            GameData.bonuses.put(GameData.cursorId, new Integer(259200));
            break;
         case 19:
            // Index 19 alone gets the kind 21 set.
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(734400));
            GameData.exits.put(GameData.cursorId, new Integer(48960));
            GameData.bonuses.put(GameData.cursorId, new Integer(236160));
            break;
         case 51:
         case 52:
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteFrame(GameData.cursorSprite, 2);
            break;
         case 58:
            // The animations run in reverse order here: 58 gets [18], 59 [17] and 60 [16].
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[18]);
            break;
         case 59:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[17]);
            break;
         case 60:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[16]);
            break;
         case 61:
            // Sprite 61 takes the bounds, after the animation sprites.
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteBounds(spriteWorld, GameData.cursorSprite, 927360, 198720, 840960, 630720);
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Scripts run for indices 0 through 64.
         if(index >= 0 && index <= 64) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      Audio.scheduleRepeating(8, Integer.MAX_VALUE, 1, true);
      GameMain.instance.startGame();
   }

   /**
    * Backdrop 10 at 1600 by 480, origin 0,0, with sprites from levelData[10]. Scripts run for
    * indices 0 through 49, then repeating event 7 is scheduled.
    */
   public static final void loadLevel10() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(10));
      Audio.setSize(1600, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 0);
      Audio.setViewY(spriteWorld, 0);
      int[] sprites = parseSpriteCollection(GameData.levelData[10]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 1:
         case 20:
            GameData.pickups.put(GameData.cursorId, new Integer(92160));
            GameData.signs.put(GameData.cursorId, new Integer(751680));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 2:
         case 3:
         case 4:
         case 5:
         case 25:
            // Indices 2 to 5 and 25 share the kind 16 set.
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(43200));
            break;
         case 6:
            GameData.pickups.put(GameData.cursorId, new Integer(77760));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(34560));
            break;
         case 7:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(144000));
            GameData.exits.put(GameData.cursorId, new Integer(66240));
            GameData.bonuses.put(GameData.cursorId, new Integer(66240));
            break;
         case 8:
            GameData.pickups.put(GameData.cursorId, new Integer(48960));
            GameData.signs.put(GameData.cursorId, new Integer(383040));
            GameData.exits.put(GameData.cursorId, new Integer(51840));
            GameData.bonuses.put(GameData.cursorId, new Integer(285120));
            break;
         case 9:
            GameData.pickups.put(GameData.cursorId, new Integer(83520));
            GameData.signs.put(GameData.cursorId, new Integer(429120));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(285120));
            break;
         case 12:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(720000));
            GameData.exits.put(GameData.cursorId, new Integer(80640));
            GameData.bonuses.put(GameData.cursorId, new Integer(259200));
            break;
         case 13:
            GameData.pickups.put(GameData.cursorId, new Integer(86400));
            GameData.signs.put(GameData.cursorId, new Integer(328320));
            GameData.exits.put(GameData.cursorId, new Integer(37440));
            GameData.bonuses.put(GameData.cursorId, new Integer(37440));
            break;
         case 21:
            GameData.pickups.put(GameData.cursorId, new Integer(63360));
            GameData.signs.put(GameData.cursorId, new Integer(403200));
            GameData.exits.put(GameData.cursorId, new Integer(293760));
            GameData.bonuses.put(GameData.cursorId, new Integer(46080));
            break;
         case 23:
         case 39:
         case 40:
         case 41:
         case 42:
            // Five sprites, 23 and 39 to 42, are put on frame 2.
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteFrame(GameData.cursorSprite, 2);
            break;
         case 43:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[17]);
            break;
         case 44:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[16]);
            break;
         case 45:
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            // Sprite 45 takes the bounds, between the animation sprites 43, 44 and 46.
            Audio.setSpriteBounds(spriteWorld, GameData.cursorSprite, 852480, 313920, 941760, 696960);
            break;
         case 46:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[18]);
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Scripts run for indices 0 through 49.
         if(index >= 0 && index <= 49) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      Audio.scheduleRepeating(7, Integer.MAX_VALUE, 1, true);
      GameMain.instance.startGame();
   }

   /**
    * Backdrop 9 at 1600 by 480, with the view starting at -5760, 0 and sprites from levelData[9].
    * Scripts run for indices 0 through 57, then repeating event 7 is scheduled.
    */
   public static final void loadLevel9() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(9));
      Audio.setSize(1600, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, -5760);
      Audio.setViewY(spriteWorld, 0);
      int[] sprites = parseSpriteCollection(GameData.levelData[9]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 1:
         case 5:
            GameData.pickups.put(GameData.cursorId, new Integer(48960));
            GameData.signs.put(GameData.cursorId, new Integer(383040));
            GameData.exits.put(GameData.cursorId, new Integer(51840));
            GameData.bonuses.put(GameData.cursorId, new Integer(285120));
            break;
         case 2:
         case 12:
            GameData.pickups.put(GameData.cursorId, new Integer(51840));
            GameData.signs.put(GameData.cursorId, new Integer(383040));
            GameData.exits.put(GameData.cursorId, new Integer(264960));
            GameData.bonuses.put(GameData.cursorId, new Integer(31680));
            break;
         case 3:
         case 4:
         case 8:
         case 14:
         case 22:
         case 25:
         case 40:
         case 41:
            // Eight indices share the kind 16 set.
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(43200));
            break;
         case 7:
            GameData.pickups.put(GameData.cursorId, new Integer(66240));
            GameData.signs.put(GameData.cursorId, new Integer(302400));
            GameData.exits.put(GameData.cursorId, new Integer(40320));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 9:
            GameData.pickups.put(GameData.cursorId, new Integer(63360));
            GameData.signs.put(GameData.cursorId, new Integer(403200));
            GameData.exits.put(GameData.cursorId, new Integer(293760));
            GameData.bonuses.put(GameData.cursorId, new Integer(46080));
            break;
         case 11:
            GameData.pickups.put(GameData.cursorId, new Integer(86400));
            GameData.signs.put(GameData.cursorId, new Integer(328320));
            GameData.exits.put(GameData.cursorId, new Integer(37440));
            GameData.bonuses.put(GameData.cursorId, new Integer(37440));
            break;
         case 13:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(144000));
            GameData.exits.put(GameData.cursorId, new Integer(66240));
            GameData.bonuses.put(GameData.cursorId, new Integer(66240));
            break;
         case 15:
         case 17:
            GameData.pickups.put(GameData.cursorId, new Integer(83520));
            GameData.signs.put(GameData.cursorId, new Integer(429120));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(285120));
            break;
         case 16:
            GameData.pickups.put(GameData.cursorId, new Integer(92160));
            GameData.signs.put(GameData.cursorId, new Integer(751680));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 33:
         case 35:
         case 36:
         case 38:
         case 39:
            // Sprites 33, 35, 36, 38 and 39 are put on frame 2.
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteFrame(GameData.cursorSprite, 2);
            break;
         case 51:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[17]);
            break;
         case 52:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[16]);
            break;
         case 53:
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            // Sprite 53 takes the bounds, between the animation sprites 51, 52 and 54.
            Audio.setSpriteBounds(spriteWorld, GameData.cursorSprite, 596160, 109440, 858240, 673920);
            break;
         case 54:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[18]);
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Scripts run for indices 0 through 57.
         if(index >= 0 && index <= 57) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      Audio.scheduleRepeating(7, Integer.MAX_VALUE, 1, true);
      GameMain.instance.startGame();
   }

   /**
    * Backdrop 8 at 1600 by 480, with the view starting at 5760, -5760 and sprites from
    * levelData[8]. Scripts run for indices 0 through 47, then repeating event 8 is scheduled.
    */
   public static final void loadLevel8() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(8));
      Audio.setSize(1600, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 5760);
      Audio.setViewY(spriteWorld, -5760);
      int[] sprites = parseSpriteCollection(GameData.levelData[8]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 1:
         case 23:
            GameData.pickups.put(GameData.cursorId, new Integer(83520));
            GameData.signs.put(GameData.cursorId, new Integer(429120));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(285120));
            break;
         case 2:
         case 3:
         case 4:
         case 5:
         case 14:
         case 24:
         case 25:
            // Seven indices share the kind 16 set.
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(43200));
            break;
         case 11:
         case 22:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(144000));
            GameData.exits.put(GameData.cursorId, new Integer(66240));
            GameData.bonuses.put(GameData.cursorId, new Integer(66240));
            break;
         case 12:
         case 21:
            GameData.pickups.put(GameData.cursorId, new Integer(86400));
            GameData.signs.put(GameData.cursorId, new Integer(328320));
            GameData.exits.put(GameData.cursorId, new Integer(37440));
            GameData.bonuses.put(GameData.cursorId, new Integer(37440));
            break;
         case 13:
            GameData.pickups.put(GameData.cursorId, new Integer(77760));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(34560));
            break;
         case 15:
            GameData.pickups.put(GameData.cursorId, new Integer(66240));
            GameData.signs.put(GameData.cursorId, new Integer(302400));
            GameData.exits.put(GameData.cursorId, new Integer(40320));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 16:
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(734400));
            GameData.exits.put(GameData.cursorId, new Integer(48960));
            GameData.bonuses.put(GameData.cursorId, new Integer(236160));
            break;
         case 18:
            GameData.pickups.put(GameData.cursorId, new Integer(51840));
            GameData.signs.put(GameData.cursorId, new Integer(383040));
            GameData.exits.put(GameData.cursorId, new Integer(264960));
            GameData.bonuses.put(GameData.cursorId, new Integer(31680));
            break;
         case 19:
            GameData.pickups.put(GameData.cursorId, new Integer(63360));
            GameData.signs.put(GameData.cursorId, new Integer(403200));
            GameData.exits.put(GameData.cursorId, new Integer(293760));
            GameData.bonuses.put(GameData.cursorId, new Integer(46080));
            break;
         case 34:
         case 37:
            // Sprites 34 and 37 are put on frame 2.
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteFrame(GameData.cursorSprite, 2);
            break;
         case 41:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[17]);
            break;
         case 42:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[16]);
            break;
         case 43:
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            // Sprite 43 takes the bounds, between the animation sprites 41, 42 and 44.
            Audio.setSpriteBounds(spriteWorld, GameData.cursorSprite, 838080, 172800, 921600, 624960);
            break;
         case 44:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[18]);
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Scripts run for indices 0 through 47.
         if(index >= 0 && index <= 47) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      Audio.scheduleRepeating(8, Integer.MAX_VALUE, 1, true);
      GameMain.instance.startGame();
   }

   /**
    * Backdrop 7 at 1600 by 480, with the view starting at x 1391040 and y -14400 and sprites from
    * levelData[7]. Here the animation and bounds overrides come first, at indices 3 to 6, and
    * there are no frame overrides. Scripts run for indices 0 through 41, then repeating event 8 is
    * scheduled.
    */
   public static final void loadLevel7() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(7));
      Audio.setSize(1600, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 1391040);
      Audio.setViewY(spriteWorld, -14400);
      int[] sprites = parseSpriteCollection(GameData.levelData[7]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 3:
            // Indices 3, 4 and 5 get [18], [17] and [16], and index 6 takes the bounds.
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[18]);
            break;
         case 4:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[17]);
            break;
         case 5:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[16]);
            break;
         case 6:
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteBounds(spriteWorld, GameData.cursorSprite, 578880, 184320, 843840, 668160);
            break;
         case 7:
         case 14:
         case 22:
         case 26:
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(43200));
            break;
         case 10:
         case 11:
         case 12:
         case 19:
         case 20:
            GameData.pickups.put(GameData.cursorId, new Integer(66240));
            GameData.signs.put(GameData.cursorId, new Integer(302400));
            GameData.exits.put(GameData.cursorId, new Integer(40320));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            break;
         case 13:
         case 18:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(144000));
            GameData.exits.put(GameData.cursorId, new Integer(66240));
            GameData.bonuses.put(GameData.cursorId, new Integer(66240));
            break;
         case 21:
         case 31:
         case 33:
            // Indices 21, 31 and 33 share the kind 22 set.
            GameData.pickups.put(GameData.cursorId, new Integer(86400));
            GameData.signs.put(GameData.cursorId, new Integer(328320));
            GameData.exits.put(GameData.cursorId, new Integer(37440));
            GameData.bonuses.put(GameData.cursorId, new Integer(37440));
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Scripts run for indices 0 through 41.
         if(index >= 0 && index <= 41) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      Audio.scheduleRepeating(8, Integer.MAX_VALUE, 1, true);
      GameMain.instance.startGame();
   }

   /**
    * Backdrop 6 at 1600 by 480, with the view starting at 5760, -5760 and sprites from
    * levelData[6]. Scripts run for indices 0 through 34, then repeating event 7 is scheduled.
    */
   public static final void loadLevel6() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(6));
      Audio.setSize(1600, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 5760);
      Audio.setViewY(spriteWorld, -5760);
      int[] sprites = parseSpriteCollection(GameData.levelData[6]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 1:
         case 4:
         case 5:
         case 19:
         case 22:
         case 23:
         case 24:
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(43200));
            break;
         case 9:
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            // Sprite 9 takes the bounds, ahead of the animation sprites 14, 15 and 18.
            Audio.setSpriteBounds(spriteWorld, GameData.cursorSprite, 728640, 83520, 852480, 705600);
            break;
         case 14:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[16]);
            break;
         case 15:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[17]);
            break;
         case 18:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[18]);
            break;
         case 20:
            GameData.pickups.put(GameData.cursorId, new Integer(66240));
            GameData.signs.put(GameData.cursorId, new Integer(302400));
            GameData.exits.put(GameData.cursorId, new Integer(40320));
            GameData.bonuses.put(GameData.cursorId, new Integer(40320));
            // Indices 20 and 21 are seeded with the kind 33 and kind 34 sets and then put on
            // frames 5 and 7, the only frames other than 2 that any loader here sets.
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteFrame(GameData.cursorSprite, 5);
            break;
         case 21:
            GameData.pickups.put(GameData.cursorId, new Integer(60480));
            GameData.signs.put(GameData.cursorId, new Integer(144000));
            GameData.exits.put(GameData.cursorId, new Integer(66240));
            GameData.bonuses.put(GameData.cursorId, new Integer(66240));
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            Audio.setSpriteFrame(GameData.cursorSprite, 7);
            break;
         case 28:
            GameData.pickups.put(GameData.cursorId, new Integer(86400));
            GameData.signs.put(GameData.cursorId, new Integer(328320));
            GameData.exits.put(GameData.cursorId, new Integer(37440));
            GameData.bonuses.put(GameData.cursorId, new Integer(37440));
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Scripts run for indices 0 through 34.
         if(index >= 0 && index <= 34) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      Audio.scheduleRepeating(7, Integer.MAX_VALUE, 1, true);
      GameMain.instance.startGame();
   }

   /**
    * Backdrop 5 at 1600 by 480, with the view starting at 8640, -5760 and sprites from
    * levelData[5]. Only the kind 16 set is used for map overrides, on six indices. Scripts run for
    * indices 0 through 31, then repeating event 7 is scheduled.
    */
   public static final void loadLevel5() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(5));
      Audio.setSize(1600, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 8640);
      Audio.setViewY(spriteWorld, -5760);
      int[] sprites = parseSpriteCollection(GameData.levelData[5]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 1:
         case 2:
         case 16:
         case 17:
         case 18:
         case 19:
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(43200));
            break;
         case 6:
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            // Sprite 6 takes the bounds, ahead of the animation sprites 11, 12 and 15.
            Audio.setSpriteBounds(spriteWorld, GameData.cursorSprite, 743040, 74880, 780480, 673920);
            break;
         case 11:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[16]);
            break;
         case 12:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[17]);
            break;
         case 15:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[18]);
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Scripts run for indices 0 through 31.
         if(index >= 0 && index <= 31) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      Audio.scheduleRepeating(7, Integer.MAX_VALUE, 1, true);
      GameMain.instance.startGame();
   }

   /**
    * Backdrop 4 at 1600 by 480, with the view starting at 8640, -5760 and sprites from
    * levelData[4]. Scripts run for indices 0 through 37, then repeating event 7 is scheduled.
    */
   public static final void loadLevel4() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(4));
      Audio.setSize(1600, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 8640);
      Audio.setViewY(spriteWorld, -5760);
      int[] sprites = parseSpriteCollection(GameData.levelData[4]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 1:
         case 2:
         case 25:
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(43200));
            break;
         case 7:
         case 12:
         case 14:
            // Indices 7, 12 and 14 share the kind 19 set, and 8 and 13 the kind 20 set.
            GameData.pickups.put(GameData.cursorId, new Integer(83520));
            GameData.signs.put(GameData.cursorId, new Integer(429120));
            GameData.exits.put(GameData.cursorId, new Integer(43200));
            GameData.bonuses.put(GameData.cursorId, new Integer(285120));
            break;
         case 8:
         case 13:
            GameData.pickups.put(GameData.cursorId, new Integer(77760));
            GameData.signs.put(GameData.cursorId, new Integer(757440));
            GameData.exits.put(GameData.cursorId, new Integer(218880));
            GameData.bonuses.put(GameData.cursorId, new Integer(34560));
            break;
         case 9:
            GameData.pickups.put(GameData.cursorId, new Integer(57600));
            GameData.signs.put(GameData.cursorId, new Integer(734400));
            GameData.exits.put(GameData.cursorId, new Integer(48960));
            GameData.bonuses.put(GameData.cursorId, new Integer(236160));
            break;
         case 10:
            GameData.pickups.put(GameData.cursorId, new Integer(86400));
            GameData.signs.put(GameData.cursorId, new Integer(328320));
            GameData.exits.put(GameData.cursorId, new Integer(37440));
            GameData.bonuses.put(GameData.cursorId, new Integer(37440));
            break;
         case 11:
         case 15:
            GameData.pickups.put(GameData.cursorId, new Integer(63360));
            GameData.signs.put(GameData.cursorId, new Integer(403200));
            GameData.exits.put(GameData.cursorId, new Integer(293760));
            GameData.bonuses.put(GameData.cursorId, new Integer(46080));
            break;
         case 24:
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.cursorId);
            // Sprite 24 takes the bounds, ahead of the animation sprites 32, 33 and 36.
            Audio.setSpriteBounds(spriteWorld, GameData.cursorSprite, 463680, 72000, 1071360, 933120);
            break;
         case 32:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[16]);
            break;
         case 33:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[17]);
            break;
         case 36:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[18]);
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Scripts run for indices 0 through 37.
         if(index >= 0 && index <= 37) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      Audio.scheduleRepeating(7, Integer.MAX_VALUE, 1, true);
      GameMain.instance.startGame();
   }

   /**
    * Backdrop 3 at 800 by 480, origin 0,0, with sprites from levelData[3]. With no overrides,
    * scripts run for sprites 0 and 1, and startGame follows without a repeating event.
    */
   public static final void loadLevel3() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(3));
      Audio.setSize(800, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 0);
      Audio.setViewY(spriteWorld, 0);
      int[] sprites = parseSpriteCollection(GameData.levelData[3]);

      // Like the start scene, this pass only leaves the last id in cursorId and selfId.
      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Any sprite from index 2 on is created but runs no start-up scripts.
         switch(index) {
         case 0:
         case 1:
            runSpriteScripts(GameData.cursorId);
            break;
         default:
            break;
         }
      }

      GameMain.instance.startGame();
   }

   /**
    * Backdrop 2 at 800 by 480, origin 0,0, with sprites from levelData[2]. Sprites 0 and 1 get
    * animationData[14] and [15], the animations of spawnSprite kinds 11 and 12. Scripts run for
    * sprites 0 to 2, and repeating event 7 is scheduled.
    */
   public static final void loadLevel2() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(2));
      Audio.setSize(800, 480);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 0);
      Audio.setViewY(spriteWorld, 0);
      int[] sprites = parseSpriteCollection(GameData.levelData[2]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 0:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[14]);
            break;
         case 1:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[15]);
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         // Sprite 2 runs scripts even though the first pass left it unchanged.
         switch(index) {
         case 0:
         case 1:
         case 2:
            runSpriteScripts(GameData.cursorId);
            break;
         default:
            break;
         }
      }

      Audio.scheduleRepeating(7, Integer.MAX_VALUE, 1, true);
      GameMain.instance.startGame();
   }

   /**
    * Backdrop 1 with an 800 by 800 view at 0,0 and sprites from levelData[1]. Sprite 4 gets
    * animationData[13], spawnSimpleSprite kind 8's animation, and sprites 6 and 7 get single
    * pickups values. Scripts run for indices 0 through 7, and no repeating event is scheduled.
    */
   public static final void loadLevel1() {
      World spriteWorld = GameMain.instance.world;
      spriteWorld.setBackdrop(Resources.getBackdrop(1));
      Audio.setSize(800, 800);
      Audio.setBackgroundColor(-1);
      Audio.setViewX(spriteWorld, 0);
      Audio.setViewY(spriteWorld, 0);
      int[] sprites = parseSpriteCollection(GameData.levelData[1]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 4:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[13]);
            break;
         case 6:
            // These puts replace any pickups value written at spawn time and come before the
            // scripts, so a script that reads pickups, such as types 10 and 50, sees 2880000 and
            // 3744000.
            GameData.pickups.put(GameData.cursorId, new Integer(2880000));
            break;
         case 7:
            GameData.pickups.put(GameData.cursorId, new Integer(3744000));
            break;
         default:
            break;
         }
      }

      for(int index = 0; index < sprites.length; ++index) {
         GameData.cursorId = sprites[index];
         GameData.selfId = GameData.cursorId;
         if(index >= 0 && index <= 7) {
            runSpriteScripts(GameData.cursorId);
         }
      }

      GameMain.instance.startGame();
   }

   /**
    * Sets an 800 by 800 view at 0,0 with background -16777216, which is 0xFF000000, in place of
    * the -1 the other loaders pass, and sets no backdrop. Sprite 1 gets animationData[12], the
    * animation spawnSimpleSprite gives kind 3. Scripts run for sprites 0 and 1, and no repeating
    * event is scheduled.
    */
   public static final void loadLevel0() {
      World spriteWorld = GameMain.instance.world;
      Audio.setSize(800, 800);
      Audio.setBackgroundColor(-16777216);
      Audio.setViewX(spriteWorld, 0);
      Audio.setViewY(spriteWorld, 0);
      int[] sprites = parseSpriteCollection(GameData.levelData[0]);

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 1:
            spriteWorld.getSpriteShape(GameData.cursorId).setAnimation(GameData.animationData[12]);
            break;
         default:
            break;
         }
      }

      for(int i = 0; i < sprites.length; ++i) {
         GameData.cursorId = sprites[i];
         GameData.selfId = GameData.cursorId;
         switch(i) {
         case 0:
            runSpriteScripts(GameData.cursorId);
            break;
         case 1:
            runSpriteScripts(GameData.cursorId);
            // selfId still holds sprite 1's id because runSpriteScripts restores it, so the sprite
            // hidden here is the one whose scripts just ran. Hiding it afterwards overrides any
            // visibility a script set.
            GameData.cursorSprite = spriteWorld.getSpriteAt(GameData.selfId);
            Audio.setVisible(GameData.cursorSprite, false);
            break;
         default:
            break;
         }
      }

      // startGame runs once both sprites' scripts and the hide step are done.
      GameMain.instance.startGame();
   }
}
