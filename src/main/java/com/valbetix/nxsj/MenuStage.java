/*
 * Builds the main menu: a logo, a play button, a help button and two toggles for sound and music,
 * each wired to a ClickListener. Play and help each create a new target stage, call its show, then
 * hand it to MyGame.setStage to slide in. The toggles flip the shared flags Constants.isSound and
 * Constants.isMusic and swap the button's image between prebuilt on and off drawables. show must
 * be called once after construction; the fields it fills stay null before that.
 */
package com.valbetix.nxsj;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class MenuStage extends Stage
{
	Image logoImg,playImg,helpImg,soundImg,musicImg;
	
	/**
	 * Prebuilt on and off images for the sound toggle, so a tap swaps drawables instead of loading
	 * textures.
	 */
	TextureRegionDrawable onTrd,offTrd;
	/**
	 * The same pair for the music toggle.
	 */
	TextureRegionDrawable mOnTrd,mOffTrd;
	
	MyGame game;
	
	public MenuStage(Viewport viewPort,MyGame game)
	{
		super(viewPort);
		
		this.game=game;
		
	}
	
	public void show(){
		//获取纹理
		Texture logoTex = game.getTexture("logo.png");
		Texture playTex=game.getTexture("play.png");
		Texture helpTex=game.getTexture("help.png");
		Texture soundonTex=game.getTexture("sound.png");
		Texture soundoffTex=game.getTexture("soundoff.png");
		Texture musiconTex=game.getTexture("musicon.png");
		Texture musicoffTex=game.getTexture("musicoff.png");
		
		
		//创建声音按钮的Drawable
		onTrd=new TextureRegionDrawable(new TextureRegion(soundonTex));
		offTrd=new TextureRegionDrawable(new TextureRegion(soundoffTex));
		mOnTrd=new TextureRegionDrawable(new TextureRegion(musiconTex));
		mOffTrd=new TextureRegionDrawable(new TextureRegion(musicoffTex));
		
		
		
		//创建actor
		logoImg = new Image(logoTex);
		playImg=new Image(playTex);
		helpImg=new Image(helpTex);
		
		// The starting image follows the current flag, so a newly built menu shows the state left
		// by the last toggle.
		TextureRegionDrawable soundTrd = Constants.isSound?onTrd:offTrd;
		soundImg=new Image(soundTrd);
		
		TextureRegionDrawable musicTrd=Constants.isMusic?mOnTrd:mOffTrd;
		musicImg=new Image(musicTrd);
		
		//设置位置
		logoImg.setPosition(384, Constants.LOGOY, Align.center);
		playImg.setPosition(384, Constants.PLAYY, Align.center);
		helpImg.setPosition(Constants.HELPX, Constants.HELPY);
		// The right edge lands at x=688; an image 100 wide sits at x=588.
		soundImg.setPosition(688-soundImg.getWidth(),Constants.HELPY);
		// Centred on x=384, the line the logo and play button are centred on; an image 96 wide
		// gives x=336.
		musicImg.setPosition(384-musicImg.getWidth()/2,Constants.HELPY);
		
		//添加actor
		addActor(logoImg);
		addActor(playImg);
		addActor(helpImg);
		addActor(soundImg);
		addActor(musicImg);
		
		//设置监听
		playImg.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				playImg.addAction(Actions.alpha(0.5f));
				game.playSound(game.btnSound);
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				playImg.addAction(Actions.alpha(1));
				// Coordinates are the button's own, so a release outside its bounds only restores
				// the alpha and starts no game.
				if(x>0&&x<playImg.getWidth()&&y>0&&y<playImg.getHeight()){
					game.gameStage=new GameStage(new StretchViewport(Constants.W, Constants.H),game);
					game.gameStage.show();
					game.setStage(game.gameStage, Constants.STAGEMOVETIME);
				}
				super.touchUp(event, x, y, pointer, button);
			}
		});
		helpImg.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				helpImg.addAction(Actions.alpha(0.5f));
				game.playSound(game.btnSound);
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				helpImg.addAction(Actions.alpha(1));
				if(x>0&&x<helpImg.getWidth()&&y>0&&y<helpImg.getHeight()){
					// A new HelpStage is built on each visit, and show runs on it before the slide
					// begins.
					game.helpStage=new HelpStage(new StretchViewport(Constants.W, Constants.H),game);
					game.helpStage.show();
					game.setStage(game.helpStage, Constants.STAGEMOVETIME);
				}
				super.touchUp(event, x, y, pointer, button);
			}
			
		});
		
		soundImg.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// No click sound plays on press here; the sound is decided on release, once the
				// new state is known.
				soundImg.addAction(Actions.alpha(0.5f));
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				soundImg.addAction(Actions.alpha(1));
				if(x>0&&x<soundImg.getWidth()&&y>0&&y<soundImg.getHeight()){
					if(Constants.isSound){
						soundImg.setDrawable(offTrd);
						Constants.isSound=false;
					}else{
						soundImg.setDrawable(onTrd);
						Constants.isSound=true;
						// Played after the flag becomes true, because playSound plays nothing
						// while isSound is false.
						game.playSound(game.btnSound);
					}
				}
				super.touchUp(event, x, y, pointer, button);
			}
		});
		
		musicImg.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				musicImg.addAction(Actions.alpha(0.5f));
				game.playSound(game.btnSound);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				musicImg.addAction(Actions.alpha(1));
				if(x>0&&x<musicImg.getWidth()&&y>0&&y<musicImg.getHeight()){
					// Only the flag and the icon change here; this handler does not call bgMusic.
					if(Constants.isMusic){
						musicImg.setDrawable(mOffTrd);
						Constants.isMusic=false;
					}else{
						musicImg.setDrawable(mOnTrd);
						Constants.isMusic=true;
					}
				}
				super.touchUp(event, x, y, pointer, button);
			}
			
		});
		
	}

	@Override
	public void dispose() {
		logoImg=null;
		playImg=null;
		helpImg=null;
		soundImg=null;
		onTrd=null;
		offTrd=null;
		
		super.dispose();
	}
	
	
	
	
}
