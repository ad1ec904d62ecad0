/*
 * Builds the game-over screen: title, divider line, the final score with its unit, the best score,
 * and four buttons. show first sends messages to the RcListen, then reads Constants.score and
 * Constants.bestScore into labels, so the order of those steps matters. Two buttons send string
 * messages to the RcListen, one opens a fixed URI through Gdx.net, and the last builds a new
 * GameStage and slides to it with MyGame.setStage. dispose releases the textures show loaded, so
 * it depends on show having run first.
 */
package com.valbetix.nxsj;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class OverStage extends Stage
{
	Image titleImg,lineImg,zanImg,topImg,againImg,shareImg;
	Label scoreLabel,miLabel,bestLabel;
	
	MyGame game;
	
	public OverStage(Viewport viewport,MyGame game)
	{
		super(viewport);
		this.game=game;
	}
	
	public void show(){
		//通知获取数据
		game.myListen.notify(this, "getdata");
		game.myListen.notify(this, "count");
		
		//获取纹理
		Texture titleTex=game.getTexture("gameover.png");
		Texture lineTex=game.getTexture("line.png");
		Texture zanTex=game.getTexture("zan.png");
		Texture topTex=game.getTexture("top.png");
		Texture againTex=game.getTexture("again.png");
		Texture shareTex=game.getTexture("share.png");
		
		//创建actor
		titleImg=new Image(titleTex);
		lineImg=new Image(lineTex);
		zanImg=new Image(zanTex);
		topImg=new Image(topTex);
		againImg=new Image(againTex);
		shareImg=new Image(shareTex);
		
		//设置位置
		titleImg.setPosition(384, Constants.TITLEY, Align.center);
		lineImg.setPosition(384,  Constants.LINEY, Align.center);
		zanImg.setPosition(Constants.ZANX, Constants.ZANY);
		// The four buttons share one row at ZANY: share at x=230, top at x=380, and again with its
		// right edge at x=688.
		topImg.setPosition(380, Constants.ZANY);
		shareImg.setPosition(230,Constants.ZANY);
		againImg.setPosition(688-againImg.getWidth(), Constants.ZANY);
		
		scoreLabel = new Label(Integer.toString(Constants.score),game.numStyle);
		scoreLabel.setPosition(Constants.SCORELABELX,Constants.SCORELABELY);
		
		miLabel = new Label("米",game.miStyle);
		// The unit label starts at the number's right edge, so it follows the score whatever its
		// digit count.
		miLabel.setPosition(scoreLabel.getRight(),scoreLabel.getY());
		
		Group g = new Group();
		// Sized to both labels together, so centring the group centres the number and unit as one;
		// widths 120 and 40 give a group 160 wide with its left edge at 304.
		g.setSize(scoreLabel.getWidth()+miLabel.getWidth(), scoreLabel.getHeight());
		g.addActor(scoreLabel);
		g.addActor(miLabel);
		g.setPosition(384,  Constants.GROUPY, Align.center);
		
		// Built from Constants.bestScore as it stands after the listener calls at the top of show.
		bestLabel = new Label("历史最好成绩:"+Constants.bestScore+"米",game.mainStyle);
		bestLabel.setPosition(384, Constants.BESTLABELY, Align.center);
		
		//添加
		addActor(titleImg);
		addActor(lineImg);
		addActor(zanImg);
		addActor(topImg);
		addActor(shareImg);
		addActor(againImg);
		addActor(g);
		addActor(bestLabel);
	
		//设置监听
		zanImg.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				zanImg.addAction(Actions.alpha(0.5f));
				game.playSound(game.btnSound);
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				zanImg.addAction(Actions.alpha(1));
				// Coordinates are local to the button, so a release outside it restores the alpha
				// and opens nothing.
				if(x>0&&x<zanImg.getWidth()&&y>0&&y<zanImg.getHeight()){
					Gdx.net.openURI("market://details?id=com.valbetix.nxsj.android");
				}
				super.touchUp(event, x, y, pointer, button);
			}
			
		});
		
		topImg.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				topImg.addAction(Actions.alpha(0.5f));
				game.playSound(game.btnSound);
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				topImg.addAction(Actions.alpha(1));
				if(x>0&&x<topImg.getWidth()&&y>0&&y<topImg.getHeight()){
					// Inside this anonymous listener, this is the ClickListener, not the
					// OverStage, so the ClickListener is the object notify receives.
					game.myListen.notify(this, "top");
				}
				super.touchUp(event, x, y, pointer, button);
			}
		});
		
		shareImg.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				shareImg.addAction(Actions.alpha(0.5f));
				game.playSound(game.btnSound);
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				shareImg.addAction(Actions.alpha(1));
				if(x>0&&x<shareImg.getWidth()&&y>0&&y<shareImg.getHeight()){
					// As with top, the ClickListener itself is passed as the sender.
					game.myListen.notify(this, "share");
				}
				super.touchUp(event, x, y, pointer, button);
			}
		});
		
		againImg.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				againImg.addAction(Actions.alpha(0.5f));
				game.playSound(game.btnSound);
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				againImg.addAction(Actions.alpha(1));
				if(x>0&&x<againImg.getWidth()&&y>0&&y<againImg.getHeight()){
					// A fresh GameStage replaces the one the game held, and this stage is disposed
					// once the slide ends.
					game.gameStage = new GameStage(new StretchViewport(Constants.W, Constants.H),game);
					game.gameStage.show();
					game.setStage(game.gameStage, Constants.STAGEMOVETIME);
				}
				super.touchUp(event, x, y, pointer, button);
			}
		});
		
	}

	@Override
	public void dispose() {
		// game.getTexture loaded each of these textures for this screen alone.
		for(Image img:new Image[]{titleImg,lineImg,zanImg,topImg,againImg,shareImg}){
			((TextureRegionDrawable)img.getDrawable()).getRegion().getTexture().dispose();
		}
		titleImg=null;
		lineImg=null;
		zanImg=null;
		topImg=null;
		againImg=null;
		
		super.dispose();
	}
	
	
	
}
