/*
 * Application entry point that loads shared audio, fonts and label styles, opens the menu, and
 * switches between screens. Each screen is a Stage: curStage gets input and is drawn each frame,
 * while preStage is the screen sliding out during a transition. setStage moves the current stage
 * to preStage, slides both across over the given time, and then disposes the outgoing stage.
 * Screens reach the shared sounds, styles and playSound through the MyGame reference they hold.
 */
package com.valbetix.nxsj;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class MyGame extends ApplicationAdapter
{

	Stage preStage,curStage;
	
	GameStage gameStage;
	MenuStage menuStage;
	HelpStage helpStage;
	OverStage overStage;
	
	/**
	 * Passed to the constructor; screens send it string messages through notify.
	 */
	RcListen myListen;
	
	BitmapFont font,numFont,miFont;
	Label.LabelStyle mainStyle,numStyle,miStyle;
	
	Sound btnSound,pengSound,moveSound;
	Music bgMusic;
	
	//用于保存数据
	Preferences pf;
	
	
	public MyGame(RcListen myListen)
	{
		this.myListen=myListen;
	}
	
	@Override
	public void create()
	{
		//实例化pf
		pf=Gdx.app.getPreferences("nixiangshengji");
		
		// Both flags are reset to on at each start, whatever they held before.
		Constants.isSound=true;
		Constants.isMusic=true;
		btnSound=Gdx.audio.newSound(Gdx.files.internal("sounds/button.wav"));
		moveSound=Gdx.audio.newSound(Gdx.files.internal("sounds/move.wav"));
		// Loaded, set to loop and set to volume 0.1 here, but create does not start it.
		bgMusic=Gdx.audio.newMusic(Gdx.files.internal("sounds/gamebg.wav"));
		bgMusic.setLooping(true);
		bgMusic.setVolume(0.1f);
		
		Texture fontTex = getTexture("fonts/font.png");
		font=new BitmapFont(Gdx.files.internal("fonts/font.fnt"),new TextureRegion(fontTex));
		mainStyle = new Label.LabelStyle(font,Color.WHITE);
		
		Texture miTex=getTexture("fonts/mi.png");
		miFont=new BitmapFont(Gdx.files.internal("fonts/mi.fnt"),new TextureRegion(miTex));
		miStyle=new Label.LabelStyle(miFont,Color.WHITE);
		
		Texture numTex=getTexture("fonts/num.png");
		numFont=new BitmapFont(Gdx.files.internal("fonts/num.fnt"),new TextureRegion(numTex));
		numStyle=new Label.LabelStyle(numFont,Color.WHITE);
		
		
		menuStage=new MenuStage(new StretchViewport(Constants.W, Constants.H),this);
		menuStage.show();
		setCurStage(menuStage);

	}
	
	public void playSound(Sound sound){
		if(Constants.isSound){
			// Every effect plays at volume 0.5, and nothing plays while isSound is false.
			sound.play(0.5f);
		}
	}

	
	public void setPreStage(Stage stage){
		preStage=stage;
	}
	
	public void setCurStage(Stage stage){
		curStage=stage;
	}
	
	public void setStage(final Stage next,float time){
		// The stage on screen becomes preStage: it slides from its current x to -W over time, then
		// jumps to x=W.
		setPreStage(curStage);
		// Kept apart from preStage, which a second setStage during this slide would replace.
		final Stage outgoing=curStage;
		// W is the virtual width, so -W puts the stage fully off screen on the left.
		preStage.addAction(Actions.sequence(
				Actions.moveTo(-Constants.W,0,time),
				Actions.moveTo(Constants.W,0)));
		
		setCurStage(next);
		// The new stage jumps to x=W and slides to 0 over the same time, so both move together;
		// the outgoing stage is disposed only after this slide ends.
		curStage.addAction(Actions.sequence(
				Actions.moveTo(Constants.W,0),
				Actions.moveTo(0,0,time),
				Actions.run(new Runnable(){
					@Override
					public void run(){
						outgoing.dispose();
						// A disposed stage has released its batch, so render must not draw it again.
						if(preStage==outgoing){
							setPreStage(null);
						}
					}
				})));
	}
	
	@Override
	public void render()
	{
		Gdx.gl.glClearColor(66/255f,191/255f,181/255f,1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// preStage is drawn first, so the incoming stage appears on top during a slide.
		if(preStage!=null){
			preStage.act();
			preStage.draw();
		}
		
		if(curStage!=null){
			curStage.act();
			curStage.draw();
		}
		
		// GameStage has its own render step, called only while it is the current stage.
		if(curStage == gameStage){
			gameStage.render();
		}
	
		// Set every frame, so input goes to the incoming stage from the moment setStage runs, even
		// in the middle of a slide.
		Gdx.input.setInputProcessor(curStage);
	
	}

	
	public Texture getTexture(String file){
		// Each call loads a new Texture, which the caller then owns and must dispose.
		Texture tex = new Texture(file);
		tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		return tex;
	}

}
