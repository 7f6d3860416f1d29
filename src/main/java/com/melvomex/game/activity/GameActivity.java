/*
 * Runs the game screen. It takes the GameContext (loading it only on a fresh start) and wires the
 * map view, the hero panel, a battle info overlay and the direction controller. It binds every
 * in-game fragment to one full-screen container, with this activity as the callback. GameContext
 * reports game events back through the GameEventListener methods, which open dialogues, tips,
 * shops or scene layers. Fragments report back through the listener interfaces this class
 * implements. Moves arrive on the controller's thread and run on the UI thread, and they are
 * ignored while a fragment is on the back stack or a blocking scene is active.
 */
package com.melvomex.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvomex.base.BaseActivity;
import com.melvomex.game.bean.DialogueBean;
import com.melvomex.game.bean.Direction;
import com.melvomex.game.bean.GameInformation;
import com.melvomex.game.bean.ImageInfoBean;
import com.melvomex.game.bean.ResourcePropertyBean;
import com.melvomex.game.bean.ShopBean;
import com.melvomex.game.config.ScreenConfig;
import com.melvomex.game.data.AssetPaths;
import com.melvomex.game.data.MapPool;
import com.melvomex.game.expression.ExpressionEvaluator;
import com.melvomex.game.fragment.BaseFragment;
import com.melvomex.game.fragment.DialogueFragment;
import com.melvomex.game.fragment.FlyFragment;
import com.melvomex.game.fragment.RecordFragment;
import com.melvomex.game.fragment.ShopFragment;
import com.melvomex.game.fragment.ShopShortcutFragment;
import com.melvomex.game.fragment.TipFragment;
import com.melvomex.game.fragment.ToolBagFragment;
import com.melvomex.game.image.GameContext;
import com.melvomex.game.image.GameEventListener;
import com.melvomex.game.scenario.ScenarioFactory;
import com.melvomex.game.scenario.ScenarioListener;
import com.melvomex.game.scenario.ScenarioTools;
import com.melvomex.game.widget.BattleInfoView;
import com.melvomex.game.widget.GameControllerView;
import com.melvomex.game.widget.MapLayer;
import com.melvomex.game.widget.MapView;
import com.melvomex.game.widget.MessageToast;
import com.melvomex.magictower.MainActivity;
import com.melvomex.magictower.R;

import java.util.LinkedList;
import java.util.concurrent.FutureTask;

/**
 * The game screen: joins the map, the hero panel, the controller, the scenes and the game's
 * fragments to GameContext.
 */
public class GameActivity extends BaseActivity implements GameEventListener, GameControllerView.OnDirectionListener,
        ShopFragment.ShopActionListener, ToolBagFragment.ToolBagListener, DialogueFragment.DialogueListener,
        RecordFragment.RecordListener, FlyFragment.FlyListener, BaseFragment.FragmentCallback, View.OnClickListener {

    private GameContext gameContext;
    private MapView mapView;
    private View heroInfoView;
    private BattleInfoView battleInfoView;
    private FragmentNavigator navigator;
    private MapLayer mapLayer;
    /**
     * Dialogues waiting to be shown in arrival order; only one DialogueFragment is open at a time.
     */
    private LinkedList<DialogueBean> dialogues = new LinkedList<>();
    /**
     * True while a DialogueFragment is open. It is set in showNextDialogue and cleared in
     * onDialogueEnd, and it also makes back presses ignore the open dialogue.
     */
    private boolean dialogueShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ScreenConfig.getOrientation());
        setContentView(R.layout.activity_game);

        // When the activity is recreated with saved state, GameContext.load is skipped and the
        // current instance is used as it stands.
        if (savedInstanceState == null) {
            GameContext.load();
        }
        gameContext = GameContext.getInstance();
        // From here on, game events such as onDialogue, onEvent and onEnd arrive at this activity.
        gameContext.setGameEventListener(this);

        mapView = (MapView) findViewById(R.id.map_view);
        mapView.setGameContext(gameContext);
        heroInfoView = findViewById(R.id.hero_info_view);
        ((GameControllerView) findViewById(R.id.gameController)).setListener(this);

        // Overlay on the map area; it stays hidden until a move meets a monster.
        battleInfoView = new BattleInfoView(this);
        battleInfoView.setImageManager(GameContext.getImageResourceManager());
        battleInfoView.setVisibility(View.GONE);
        ((ViewGroup) findViewById(R.id.map_view_area)).addView(battleInfoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        for (int id : new int[]{R.id.tool_bag, R.id.shop_shortcut, R.id.save_record, R.id.main_menu}) {
            findViewById(id).setOnClickListener(this);
        }

        navigator = new FragmentNavigator(getSupportFragmentManager());
        for (Class<? extends BaseFragment> fragment : new Class[]{DialogueFragment.class, TipFragment.class,
                ShopFragment.class, ShopShortcutFragment.class, ToolBagFragment.class, FlyFragment.class,
                RecordFragment.class}) {
            // Every fragment shares full_fragment_content, so each one opens as a back-stack page,
            // and this activity is the callback for every listener kind.
            navigator.bindFragment(fragment, R.id.full_fragment_content, this);
        }
        // Runs after all bindings so that restored fragments get their callbacks.
        navigator.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.startHeroMove();
        sendMusicAction(BgSoundService.Action.start);
        // A scene that was running when the activity paused starts again.
        if (mapLayer != null) {
            mapLayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapLayer != null) {
            mapLayer.togglePause();
            mapLayer.stop();
        }
        mapView.stopHeroMove();
        sendMusicAction(BgSoundService.Action.stop);
        // Every pause writes the auto save, so leaving the app keeps progress.
        gameContext.autoSave();
    }

    @Override
    protected void onDestroy() {
        mapView.release();
        super.onDestroy();
    }

    /**
     * The same intent serves start and stop. music_file is always attached, although the service
     * reads it only for start.
     */
    private void sendMusicAction(BgSoundService.Action action) {
        Intent intent = new Intent(this, BgSoundService.class);
        intent.putExtra("action", action);
        intent.putExtra("music_file", AssetPaths.getBgMusicFile());
        startService(intent);
    }

    /**
     * Closes the open fragment, but a dialogue, which is read to its end; else leaves for the
     * menu.
     */
    @Override
    public void onBackPressed() {
        // With nothing on the back stack, back returns to the menu. An open dialogue stays on the
        // stack, but back is ignored while dialogueShown is true, so it must be finished by its
        // own taps.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            backToMenu();
        } else if (!dialogueShown) {
            closeFragment();
        }
    }

    private void backToMenu() {
        gameContext.autoSave();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void refresh() {
        heroInfoView.invalidate();
        mapView.invalidate();
    }

    /**
     * Runs on the controller's thread: the step is taken on the UI thread, then the walk waits
     * for MapView.
     */
    @Override
    public void onDirection(final Direction direction) {
        // step is wrapped in a FutureTask so that this thread can wait. get blocks until step has
        // run on the UI thread and rethrows anything step threw, wrapped in a RuntimeException;
        // syncHeroPosition runs only after that.
        FutureTask<Void> task = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                step(direction);
            }
        }, null);
        runOnUiThread(task);
        try {
            task.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        mapView.syncHeroPosition();
    }

    /**
     * One step, unless a fragment or a blocking scene is up.
     */
    void step(Direction direction) {
        // Any back-stack page, such as a dialogue, shop or tool bag, or a blocking scene, swallows
        // the step.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 || (mapLayer != null && mapLayer.isBlocking())) {
            return;
        }
        // The previous battle info is hidden on each step. move returns the monster met, if any,
        // and the overlay shows the battle data for it.
        battleInfoView.setVisibility(View.GONE);
        ResourcePropertyBean monster = gameContext.move(direction);
        if (monster != null) {
            battleInfoView.setBattleData(GameContext.getGameInformation(), gameContext.getGameMain(), monster);
            battleInfoView.setVisibility(View.VISIBLE);
        }
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tool_bag:
                navigator.showFragment(ToolBagFragment.class);
                break;
            case R.id.shop_shortcut:
                navigator.showFragment(ShopShortcutFragment.class);
                break;
            case R.id.save_record:
                navigator.showFragment(RecordFragment.class, "start_mode", 1);
                break;
            case R.id.main_menu:
                backToMenu();
                break;
        }
    }

    @Override
    public void closeFragment() {
        // The pop is immediate, so the page is gone before refresh and the finish check. After
        // onEnd sets isFinish, closing the end tip leads back to the menu.
        getSupportFragmentManager().popBackStackImmediate();
        refresh();
        if (gameContext.getGameMain().isFinish) {
            backToMenu();
        }
    }

    /**
     * Both the activity's start and GameEventListener's: a new game shows the tower's introduce
     * text once.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The flag is stored in GameMain and set before the tip opens, so the introduce text
        // appears once per game, and the auto save keeps it.
        if (!gameContext.getGameMain().isIntroduce) {
            gameContext.getGameMain().isIntroduce = true;
            navigator.showFragment(TipFragment.class, "content", GameContext.getGameInformation().introduce);
        }
    }

    @Override
    public void onFloorChange(int floor) {
        mapView.reloadMap();
        refresh();
    }

    @Override
    public void onDialogue(DialogueBean bean) {
        // Queued first. If a dialogue is already open, this one waits until onDialogueEnd.
        dialogues.add(bean);
        showNextDialogue();
    }

    private void showNextDialogue() {
        if (!dialogueShown && !dialogues.isEmpty()) {
            dialogueShown = true;
            // poll takes the oldest queued dialogue.
            navigator.showFragment(DialogueFragment.class, "dialogue", dialogues.poll());
        }
    }

    @Override
    public void onDialogueEnd(DialogueBean bean) {
        // The flag is cleared first so that showNextDialogue at the end can open the next queued
        // dialogue. The bean's action script runs, and then a running scene is ticked forward.
        dialogueShown = false;
        if (bean.action != null) {
            ExpressionEvaluator.execute(gameContext, bean.action);
        }
        refresh();
        if (mapLayer != null) {
            mapLayer.tick();
        }
        showNextDialogue();
    }

    @Override
    public void onImageShow(ImageInfoBean bean) {
        navigator.showFragment(TipFragment.class, "image", bean.name, "content", bean.property.name);
    }

    @Override
    public void onShop(ShopBean bean) {
        navigator.showFragment(ShopFragment.class, "shop_bean", bean);
    }

    @Override
    public void onEvent(String eventName) {
        // The scene's layer covers the map area. Its finish callback removes and stops the layer,
        // clears mapLayer so that steps and lifecycle calls ignore it, and then reloads the map.
        mapLayer = ScenarioFactory.create(this, eventName);
        ((ViewGroup) findViewById(R.id.map_view_area)).addView(mapLayer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mapLayer.setMapView(mapView);
        mapLayer.setScenarioCallBack(new ScenarioListener() {
            @Override
            public void showDialogue(DialogueBean dialogueBean) {
                onDialogue(dialogueBean);
            }

            @Override
            public void finish() {
                ((ViewGroup) mapLayer.getParent()).removeView(mapLayer);
                mapLayer.stop();
                mapLayer = null;
                mapView.reloadMap();
                refresh();
            }
        });
        mapLayer.start();
    }

    @Override
    public void onEnd() {
        // The end is marked and saved before the finish tip is shown; closing that tip goes
        // through closeFragment, which sees isFinish and returns to the menu.
        gameContext.getGameMain().isFinish = true;
        gameContext.autoSave();
        navigator.showFragment(TipFragment.class, "content", GameContext.getGameInformation().finish);
    }

    @Override
    public void onAction() {
        refresh();
    }

    @Override
    public void onRecordSelected(int index, String recordName) {
        // Shows whether the save succeeded, and then closes the record page either way.
        MessageToast.show(MapPool.save(recordName, gameContext.getGameMain()) ? R.string.save_success : R.string.save_fail);
        closeFragment();
    }

    /**
     * A held tool that is not used up: the fly tool opens the floor selector beside a stair; an
     * active tool runs its action and spends a use when that had an effect; a passive one tells
     * its tips.
     */
    @Override
    public void onToolItemClick(GameInformation.ToolProperty tool) {
        GameInformation.ToolProperty held = gameContext.getGameMain().tools.get(tool.name);
        // Ignores a tool that is not held, and an active tool whose uses have run out. For
        // example, an active tool with timeLimit 1 drops to 0 after one effective use and is then
        // ignored.
        if (held == null || (held.state == GameInformation.UseState.active && held.timeLimit == 0)) {
            return;
        }
        GameInformation.ToolProperty flyTool = GameContext.getGameInformation().flyTool;
        // The fly tool is recognized by its name matching GameInformation's flyTool.
        if (flyTool != null && flyTool.name.equals(tool.name)) {
            if (ScenarioTools.isNextToStair(gameContext)) {
                // The tool bag is closed first so that the floor selector takes its place on the
                // back stack.
                closeFragment();
                navigator.showFragment(FlyFragment.class);
            } else {
                MessageToast.show(R.string.fly_by_stair);
            }
        } else if (held.state == GameInformation.UseState.passive) {
            MessageToast.show(held.tips);
        } else if (ScenarioTools.runAction(gameContext, held.action)) {
            held.timeLimit--;
            closeFragment();
            mapView.refreshHero();
        }
    }

    @Override
    public void onFloorSelected(int floor) {
        // If the jump fails, a toast explains it and the floor selector stays open.
        if (gameContext.tryJumpFloor(floor)) {
            closeFragment();
        } else {
            MessageToast.show(R.string.map_not_reach);
        }
    }
}
