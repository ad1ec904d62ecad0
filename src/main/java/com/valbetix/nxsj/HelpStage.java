/*
 * Shows a help picture with a back button, and a completed tap on back builds a fresh menu screen
 * and slides to it through MyGame.setStage. The constructor only stores the game, so show must run
 * before the stage is displayed, since show creates, places and wires the actors.
 */
package com.valbetix.nxsj;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class HelpStage extends Stage
{
	Image backImg,helpImg;
	
	MyGame game;
	
	public HelpStage(Viewport viewPort,MyGame game)
	{
		super(viewPort);
		this.game=game;
	}
	
	public void show(){
		Texture backTex = game.getTexture("back.png");
		backImg = new Image(backTex);
		// The button's top edge lands at y=1200; an image 80 high sits at y=1120.
		backImg.setPosition(Constants.BACKX, 1200-backImg.getHeight());
		
		Texture helpTex=game.getTexture("helpimg.png");
		helpImg = new Image(helpTex);
		helpImg.setPosition(384,640, Align.center);
		
		addActor(backImg);
		addActor(helpImg);
		
		backImg.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Half alpha is pressed feedback; touchUp always sets it back to 1.
				backImg.addAction(Actions.alpha(0.5f));
				game.playSound(game.btnSound);
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				backImg.addAction(Actions.alpha(1));
				// x and y are local to the button, so a release outside it only restores the alpha
				// and stays on this screen.
				if(x>0&&x<backImg.getWidth()&&y>0&&y<backImg.getHeight()){
					game.menuStage=new MenuStage(new StretchViewport(Constants.W, Constants.H),game);
					game.menuStage.show();
					game.setStage(game.menuStage, Constants.STAGEMOVETIME);
				}
				super.touchUp(event, x, y, pointer, button);
			}
			
		});
	}

	@Override
	public void dispose() {
		backImg.clear();
		backImg=null;
		helpImg=null;
		
		super.dispose();
	}

	
	
}
