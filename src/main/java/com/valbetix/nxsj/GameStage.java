/*
 * Runs one round. show builds the board and wires the buttons, then render, called once per frame,
 * drops colored blocks down three lanes, moves them and tests each against the ball. The ball is a
 * circle image with a bounding sphere, and each button tap shifts it one lane and rebuilds that
 * sphere. A collision, or the ball leaving the background, ends the round through gameOver, which
 * keeps the best score in preferences and switches to the over stage. Constants.score is written
 * here and also read to pick the spawn interval, so blocks come faster as time passes.
 */
package com.valbetix.nxsj;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Sphere;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class GameStage extends Stage {
	MyGame game;
	/**
	 * Frames rendered since the stage was created; it drives both spawning and the score.
	 */
	int renCount;
	int renTemp;
	/**
	 * Lane of the last spawned block, cycling 1, 2, 0, 1 and so on.
	 */
	int posCount;
	Image leftImg;
	Image rightImg;
	Image backImg;
	Image circleImg;
	Image bgImg;
	Texture greenTex;
	Texture blueTex;
	Texture orangeTex;
	Array<Image> enemyAry;
	Vector3 v3;
	Sphere mainSph;
	Sphere enemySph;
	Label scoreLabel;
	Label helpLabel;

	public GameStage(Viewport viewport,MyGame g) {
		super(viewport);
		this.game=g;
	}

	public void render() {
		renCount++;
		// Higher scores spawn more often: at score 30 renTemp is 70, so a block appears every 70th
		// frame, and above 180 it is every 40th.
		if(Constants.score>180){
			renTemp=40;
		}else if(Constants.score>120){
			renTemp=45;
		}else if(Constants.score>80){
			renTemp=50;
		}else if(Constants.score>50){
			renTemp=60;
		}else if(Constants.score>20){
			renTemp=70;
		}else{
			renTemp=80;
		}
		if(renCount%renTemp==0){
			Texture tex=null;
			// The random color index is also stored as the actor's name, which the movement loop
			// reads back to pick the fall speed.
			int i=MathUtils.random(0,2);
			switch(i){
			case 0:
				tex=greenTex;
				break;
			case 1:
				tex=blueTex;
				break;
			case 2:
				tex=orangeTex;
				break;
			default:
				break;
			}
			Image img=new Image(tex);
			img.setName(Integer.toString(i));
			// Lanes are taken in turn, not at random: posCount starts at 0, so the first block
			// goes to POSB, then POSC, then POSA.
			posCount++;
			if(posCount>=3){
				posCount=0;
			}
			float tempx=0;
			switch(posCount){
			case 0:
				tempx=Constants.POSA;
				break;
			case 1:
				tempx=Constants.POSB;
				break;
			case 2:
				tempx=Constants.POSC;
				break;
			default:
				break;
			}
			img.setPosition(tempx, Constants.H);
			addActor(img);
			enemyAry.add(img);
		}
		// Speed depends on color: green 6, blue 5, orange 7 units per frame.
		// Backwards, so that removing a block does not skip the one after it.
		for(int i=enemyAry.size-1;i>=0;i--){
			Image img=enemyAry.get(i);
			if(img.getName().equals("0")){
				Constants.subSpeed=6;
			}else if(img.getName().equals("1")){
				Constants.subSpeed=5;
			}else if(img.getName().equals("2")){
				Constants.subSpeed=7;
			}
			img.setY(img.getY()-Constants.subSpeed);
			// A block is removed only once its top is below y = 0, meaning the whole block has
			// left the screen.
			if(img.getY()<-img.getHeight()){
				img.remove();
				enemyAry.removeValue(img, true);
			}
		}
		for(Image img:enemyAry){
			Vector3 v=new Vector3(img.getX(Align.center), img.getY(Align.center),0);
			enemySph=new Sphere(v,img.getWidth()/2);
			if(mainSph.overlaps(enemySph)){
				gameOver();
			}			
		}
		// The score comes from time, not from dodged blocks: after 1500 frames it is 1500 / 50 =
		// 30.
		Constants.score=renCount/Constants.RATE;
		scoreLabel.setText(Integer.toString(Constants.score));
	}

	
	/**
	 * Reads the stored best, overwrites it only when this round beat it, reports the resulting
	 * best to game.myListen, then moves to a new over stage with a 0.8 transition.
	 */
	public void gameOver(){
		Constants.bestScore=game.pf.getInteger(Constants.BEST,0);
		if(Constants.score>Constants.bestScore){
			Constants.bestScore=Constants.score;
			game.pf.putInteger(Constants.BEST, Constants.bestScore);
			game.pf.flush();
		}
		game.myListen.setScore(Constants.bestScore);
		game.myListen.notify(this,"update");

		if(game.bgMusic.isPlaying()){
			game.bgMusic.stop();
		}

		game.overStage=new OverStage(new StretchViewport(Constants.W, Constants.H), game);
		game.overStage.show();
		game.setStage(game.overStage,0.8f);
	}
	
	/**
	 * Must run before the first render, because it creates enemyAry, mainSph and the block
	 * textures that render uses. Actors are added with the background first and the labels last,
	 * so the labels draw on top.
	 */
	public void show() {
		if(Constants.isMusic){
			game.bgMusic.play();
		}

		
		Texture leftTex=game.getTexture("left.png");
		Texture rightTex=game.getTexture("right.png");
		Texture backTex=game.getTexture("back.png");
		leftImg=new Image(leftTex);
		rightImg=new Image(rightTex);
		backImg=new Image(backTex);
		leftImg.setPosition(Constants.LEFTX, Constants.LEFTY);
		rightImg.setPosition(Constants.W-rightImg.getWidth()-Constants.LEFTX, Constants.LEFTY);
		backImg.setPosition(Constants.BACKX, Constants.H-backImg.getHeight()-Constants.BACKX);
		
		Texture circleTex=game.getTexture("circle.png");
		circleImg=new Image(circleTex);
		circleImg.setPosition(Constants.W/2, Constants.H/2, Align.center);
		Texture bgTex=game.getTexture("bg.png");
		bgImg=new Image(bgTex);
		bgImg.setPosition(Constants.W/2, Constants.H/2, Align.center);
		greenTex=game.getTexture("green.png");
		blueTex=game.getTexture("blue.png");
		orangeTex=game.getTexture("orange.png");
		enemyAry=new Array<Image>();
		v3=new Vector3(circleImg.getX(Align.center), circleImg.getY(Align.center),0);
		mainSph=new Sphere(v3,circleImg.getWidth()/2);
		scoreLabel=new Label(Integer.toString(Constants.score), game.mainStyle);
		scoreLabel.setAlignment(Align.center);
		// Mirrors the back button's x across the screen, putting the score at the same height on
		// the opposite side.
		scoreLabel.setPosition(Constants.W-backImg.getX(Align.center), backImg.getY(Align.center), Align.center);
		helpLabel=new Label("控\n制\n小\n球\n反\n向\n移\n动",game.mainStyle);
		helpLabel.setPosition(leftImg.getX(), 500);
		// The hint stays for two seconds, then fades out over one.
		helpLabel.addAction(Actions.sequence(Actions.delay(2),Actions.alpha(0, 1)));

		
		addActor(bgImg);
		addActor(leftImg);
		addActor(rightImg);
		addActor(circleImg);
		addActor(backImg);
		addActor(scoreLabel);
		addActor(helpLabel);
		leftImg.addListener(new ClickListener(){
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				leftImg.addAction(Actions.alpha(0.5f));
				game.playSound(game.moveSound);
				return super.touchDown(event, x, y, pointer, button);
			}
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				leftImg.addAction(Actions.alpha(1));
				// Only a release still inside the button counts, so dragging off it cancels the
				// move.
				if(x>0&&x<leftImg.getWidth()&&y>0&&y<leftImg.getHeight()){
					// The left button moves the ball right by one lane width of 67 units; the
					// right button moves it left by the same amount.
					circleImg.setX(circleImg.getX()+67);
					if(circleImg.getRight()>bgImg.getRight()){
						gameOver();
					}
					v3.x=circleImg.getX(Align.center);
					// The sphere is rebuilt from the updated center so the next render tests
					// collisions in the new lane.
					mainSph=new Sphere(v3,circleImg.getWidth()/2);
				}
				super.touchUp(event, x, y, pointer, button);
			}
		});
		rightImg.addListener(new ClickListener(){
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				rightImg.addAction(Actions.alpha(0.5f));
				game.playSound(game.moveSound);
				return super.touchDown(event, x, y, pointer, button);
			}
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				rightImg.addAction(Actions.alpha(1));
				if(x>0&&x<rightImg.getWidth()&&y>0&&y<rightImg.getHeight()){
					circleImg.setX(circleImg.getX()-67);
					if(circleImg.getX()<bgImg.getX()){
						gameOver();
					}
					v3.x=circleImg.getX(Align.center);
					mainSph=new Sphere(v3,circleImg.getWidth()/2);
				}
				super.touchUp(event, x, y, pointer, button);
			}
		});
		backImg.addListener(new ClickListener(){
			public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {
				backImg.addAction(Actions.alpha(0.5f));
				game.playSound(game.btnSound);
				return super.touchDown(event, x, y, pointer, button);
			}
			public void touchUp(InputEvent event, float x, float y,int pointer, int button) {
				backImg.addAction(Actions.alpha(1));
				if(x>0&&x<backImg.getWidth()&&y>0&&y<backImg.getHeight()){
					if(game.bgMusic.isPlaying()){
						game.bgMusic.stop();
					}

					game.menuStage=new MenuStage(new StretchViewport(Constants.W, Constants.H), game);
					game.menuStage.show();
					game.setStage(game.menuStage,Constants.STAGEMOVETIME);
				
				}
				super.touchUp(event, x, y, pointer, button);
			}
		});

	}

	@Override
	public void dispose() {
		// game.getTexture loaded each of these textures for this round alone.
		for(Image img:new Image[]{leftImg,rightImg,backImg,circleImg,bgImg}){
			((TextureRegionDrawable)img.getDrawable()).getRegion().getTexture().dispose();
		}
		greenTex.dispose();
		blueTex.dispose();
		orangeTex.dispose();
		super.dispose();
	}
	
}
