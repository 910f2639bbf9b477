package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.gfx.GameCanvas;
import com.dorbeno.j2me.lib.gfx.SpriteBank;
import com.dorbeno.j2me.lib.gfx.SpriteSheet;
import com.dorbeno.j2me.lib.gui.BitmapFont;
import com.dorbeno.j2me.lib.gui.control.ControlGroup;
import com.dorbeno.j2me.lib.gui.image.TextLabel;
import com.dorbeno.j2me.lib.gui.layout.Layout;
import com.dorbeno.j2me.lib.gui.layout.ListLayout;
import com.dorbeno.j2me.lib.gui.layout.Screen;
import com.dorbeno.j2me.lib.gui.layout.TableLayout;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.util.LocalizedStrings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The game's Screen: loads the language, the fonts and the scene, and runs the main menu, the
 * hunts and the high score table.
 */
public final class GameApp extends Screen {
   /**
    * The hunt scene, which is also the one layout never passed to activate().
    */
   public static GameScreen scene;
   /**
    * Compared by reference in paintScreen. While the hunt is showing, no background is filled,
    * because the scene paints its own sky and ground.
    */
   public static Layout gameLayout;
   /**
    * 0 rifle, 1 shotgun, 2 crossbow.
    */
   public static int currentWeapon = 0;
   /**
    * High scores, one row per scene type.
    */
   static ScoreTable scores;
   public static ListLayout menu;

   /**
    * Action sent by the result box's OK: back to the menu.
    */
   public static final int ACTION_MENU = 3;
   /**
    * The store holds at most one record, id 1, which is the language index.
    */
   static final String LANGUAGE_STORE = "language";
   private static final String DEFAULT_NAMES[] = { "Anna", "Ben", "Carl", "Dora", "Emil" };
   /**
    * One row per scene type, five scores each, highest first.
    */
   private static final int DEFAULT_SCORES[][] = { { 1500, 1200, 900, 600, 300 }, { 1000, 800, 600, 400, 200 }, { 1000, 800, 600, 400, 200 } };

   /**
    * Menu items, in the order of their strings 0 to 5.
    */
   private ControlGroup items[] = new ControlGroup[6];
   private TextLabel itemLabels[] = new TextLabel[6];
   private TableLayout highScores;
   /**
    * Three blocks of six rows, one block per scene type: a heading, then five name and score rows.
    * A heading row only has column 0.
    */
   private TextLabel scoreLabels[][] = new TextLabel[3 * 6][2];

   public GameApp() {
      backgroundColor = 0x204020;
      loadLanguage();

      SpriteBank fontBank = new SpriteBank("/font.is", true);
      defaultTextStyle = new BitmapFont(fontBank, "font");
      messageTextStyle = new BitmapFont(defaultTextStyle);
      labelStyle = new BitmapFont(defaultTextStyle);
      SpriteBank hud = new SpriteBank("/hud.is", true);
      symbolFont = hud.getSheet("symbols");

      // The scene must exist before the menu loop below, because the hunt items are built on it.
      scene = new GameScreen(hud);
      gameLayout = scene;

      scores = new ScoreTable(3);
      scores.fill(3, DEFAULT_NAMES, DEFAULT_SCORES);

      menu = new ListLayout();
      menu.bounds.height = (short) (GameCanvas.screenHeight - margin);
      for (int i = 0; i < items.length; i++) {
         // The hunts push the scene; the others are handled in onKey.
         items[i] = i < 4 ? new ControlGroup(scene) : new ControlGroup(true);
         // Item i shows string i. nextLanguage relies on this to rename the items.
         itemLabels[i] = new TextLabel(defaultTextStyle, LocalizedStrings.getString(i));
         items[i].child = itemLabels[i];
         menu.addItem(items[i]);
      }

      // A heading row for each scene type, then its five names and scores.
      highScores = new TableLayout(scoreLabels.length);
      highScores.bounds.height = (short) (GameCanvas.screenHeight - margin);
      for (int row = 0; row < scoreLabels.length; row++) {
         // Headings fall on rows 0, 6 and 12. Type 1's names, for example, fill rows 7 to 11.
         boolean heading = row % 6 == 0;
         highScores.defineRow(row, heading ? 1 : 2, 1);
         for (int col = 0; col < (heading ? 1 : 2); col++) {
            scoreLabels[row][col] = new TextLabel(defaultTextStyle, "");
            highScores.setCell(row, col, scoreLabels[row][col], col == 0 ? 2 : 1, 2);
         }
      }

      setRootScreen(menu);
   }

   //===========================================================================
   //                                 Language
   //===========================================================================
   /**
    * Reads the saved language, if any, then the strings.
    */
   private void loadLanguage() {
      // A missing or failing store keeps the default language. The strings are loaded below either
      // way.
      try {
         RecordStore store = RecordStore.openRecordStore(LANGUAGE_STORE, true);
         // The saved index is applied before the strings are loaded below.
         if (store.getNumRecords() > 0)
            LocalizedStrings.readLanguageIndex(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
         store.closeRecordStore();
      } catch (Exception e) {
      }
      LocalizedStrings.loadResource("/lang.bin");
   }

   private void saveLanguage() {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      LocalizedStrings.writeLanguageIndex(new DataOutputStream(bytes));
      byte data[] = bytes.toByteArray();
      try {
         RecordStore store = RecordStore.openRecordStore(LANGUAGE_STORE, true);
         // MIDP gives the first record of a new store the id 1. After that, record 1 is
         // overwritten in place.
         if (store.getNumRecords() > 0)
            store.setRecord(1, data, 0, data.length);
         else
            store.addRecord(data, 0, data.length);
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   /**
    * Switches to the next language, saves the choice and renames the menu.
    */
   public final void nextLanguage() {
      // The index wraps: with three languages, 2 goes back to 0.
      LocalizedStrings.setLanguage((LocalizedStrings.getLanguageIndex() + 1) % LocalizedStrings.languageCount);
      saveLanguage();
      for (int i = 0; i < items.length; i++)
         itemLabels[i].setText(LocalizedStrings.getString(i));
      menu.onEnter();
   }

   //===========================================================================
   //                             Screen callbacks
   //===========================================================================
   public final void onKey(Layout source, ControlGroup group) {
      // The right soft key is checked first, whatever the source.
      if (group == softKeyRight) {
         // Back: the menu pops itself, which ends the MIDlet; elsewhere it returns to the menu.
         if (source == menu)
            goBack(false);
         else
            showMenu();
         return;
      }
      // Items 0 to 2 start a timed hunt of scene type 0, 1 or 2. Item 3 starts a mission on scene
      // type 0 with fresh ammo.
      if (group == items[0] || group == items[1] || group == items[2]) {
         HuntSession.mode = 0;
         GameScreen.sceneType = group == items[0] ? 0 : group == items[1] ? 1 : 2;
      } else if (group == items[3]) {
         HuntSession.mode = 1;
         GameScreen.sceneType = 0;
         GameScreen.resetAmmo = true;
      } else if (group == items[4]) {
         showHighScores();
      } else if (group == items[5]) {
         nextLanguage();
      }
   }

   /**
    * Sub-screens take the back key; the menu ends the MIDlet with it.
    */
   public final void activate(Layout screen) {
      navFlags = screen == menu ? 0 : 1;
   }

   public final void onEmpty() {
      Application.quit();
   }

   public final void handleAction(int action) {
      // The base class sees every action first; ACTION_MENU is then handled on top of it.
      super.handleAction(action);
      if (action == ACTION_MENU)
         showMenu();
   }

   /**
   * A push (2) or pop (3) waits for action 1 to complete it, and an idle screen (0) takes input
   * again from the next frame on.
   */
   protected final int changeState(int s) {
      super.changeState(s);
      if (s != 1)
         addTimer(1, 0);
      // Always returns 0, whatever the base returned.
      return 0;
   }

   public final void showMenu() {
      setRootScreen(menu);
   }

   /**
    * Fills the high score table and slides it in.
    */
   public final void showHighScores() {
      for (int type = 0; type < 3; type++) {
         // Each heading reuses the hunt item names, strings 0 to 2.
         scoreLabels[type * 6][0].setText(LocalizedStrings.getString(type));
         for (int i = 0; i < 5; i++) {
            // Row type * 6 + 1 + i; for example, type 2 entry 4 is row 16.
            scoreLabels[type * 6 + 1 + i][0].setText(scores.nameAt(type, i));
            scoreLabels[type * 6 + 1 + i][1].setText("" + scores.scoreAt(type, i));
         }
      }
      // pendingScreen must be set before setState(2) starts the push.
      pendingScreen = highScores;
      slideDirection = 1;
      setState(2);
   }

   //===========================================================================
   //                                  Paint
   //===========================================================================
   public final void paintScreen(Graphics g) {
      int w = GameCanvas.screenWidth, h = GameCanvas.screenHeight;
      // The scene paints its own sky and ground, so the fill is skipped for it.
      if (currentScreen != gameLayout) {
         g.setColor(backgroundColor);
         g.fillRect(0, 0, w, h);
      }
      if (currentScreen == menu) {
         // The focused item sits on a bar.
         ControlGroup focused = (ControlGroup) menu.items.elementAt(menu.focusIndex);
         g.setColor(0x80A040);
         // The bar extends 2 pixels above and below the item. An item at y 40 with height 12 gives
         // a bar from row 38 to row 53.
         g.fillRect(0, focused.bounds.y - 2, w, focused.bounds.height + 4);
      }
      super.paintScreen(g);
      // Runs after the controls, which may leave the clip narrowed, and before the screenshot and
      // labels.
      resetClip(g);
      if (sliding)
         g.drawImage(screenshot, slideGroup.bounds.x, slideGroup.bounds.y, Graphics.TOP | Graphics.LEFT);

      String left = null, right = null;
      // The message box shows OK, plus Cancel only when it has a cancel action. The hunt result
      // passes -1, so it gets OK alone.
      if (currentScreen == messageBox) {
         left = LocalizedStrings.getString(11);
         if (cancelAction != -1)
            right = LocalizedStrings.getString(10);
      } else if (currentScreen == gameLayout) {
         right = LocalizedStrings.getString(26);
      } else if (currentScreen != null) {
         if (currentScreen == menu)
            left = LocalizedStrings.getString(9);
         right = LocalizedStrings.getString(10);
      }
      if (left != null)
         drawLabel(g, 0, left, h - margin, margin, 0, 0);
      if (right != null)
         drawLabel(g, 1, right, h - margin, margin, 0, 1);
   }

   private void resetClip(Graphics g) {
      // The clip is reset only when a sprite flagged it as changed.
      if (SpriteSheet.clipDirty) {
         g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         SpriteSheet.clipDirty = false;
      }
   }
}
