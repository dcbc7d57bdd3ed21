/*
 * Converts a shape's stored geometry instructions (MoveTo, LineTo, ellipses, elliptical and
 * circular arcs, polylines, splines and NURBS) into Java2D paths. draw walks the instructor Vector
 * in order, mirrors each local coordinate against the shape's width and height according to the
 * flip flags, maps it through the caller's AffineTransform, and appends it to a stroke path, a
 * fill path or both. A running current point carries each segment's start into the next. Arrow
 * heads are added only when noFill is 1, and their solid parts go into the caller's shapes Vector.
 * newInstructor must run before add or draw, because the instructor Vector starts out null.
 */
package com.fendatec.Visio.Shape;

import com.fendatec.Visio.Docs.VisioDoc;
import com.fendatec.Visio.Shape.Style.CustomedArrowDef;
import com.fendatec.Visio.Shape.Style.StyleEntry;
import com.fendatec.Visio.Util.Util;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds the drawing instructions of a geometry section and renders them.
 */

public class GeomCommand
{

	/*Instructor vector*/
	private Vector instructors;

	/*No line*/
	private int noLine=0;

	/*No fill*/
	private int noFill=0;

	/*No Show*/
	private int noShow=0;

	/*Scale Ratio*/
	private float scaleRatio=1;

	public boolean ifContain(int x,int y)
	{
		return false;
	}

	public boolean ifIntersectWithWin()
	{
		return false;
	}

	/*Draw geometry command*/
	public void draw(AffineTransform afftran, VisioDoc doc,StyleEntry theStyle,float width, float height,int horiFlip,int vertFlip,GeneralPath path,GeneralPath fillpath,Vector shapes,int themeFlag)
	{

		// Fills path (stroke) and fillpath (fill) in device space. curX/curY hold the current
		// point in flipped local coordinates, not device coordinates. Every segment and arrow head
		// is therefore computed in local units and passed through afftran only when it is
		// appended.
		float curX=0;		//Current x
		float curY=0;		//Current y
		// The arrow state lives outside the loop. aresult and arrow serve the end head, and
		// aresult1 and apath serve the begin head. An arc's begin head is built in one block and
		// appended in a later block of the same iteration, so these have to outlive a single
		// statement.
		AffineTransform reshape=null;
		ArrowHandleResult aresult=null;
		ArrowHandleResult aresult1=null;
		GeneralPath arrow=null;
		GeneralPath apath=null;

		// Refreshed on every call, because buildArrow, arrowOffset and buildArrowFilled read the
		// field when sizing heads. It is set before the noShow test, so even a hidden geometry
		// updates it.
		scaleRatio=doc.getCurVisioPage().getScaleRatio();

		// A nonzero noShow ends the call before either path is touched, so nothing of this
		// geometry, including its arrows, is drawn.
		if(noShow!=0)
		{
			return;
		}

		// Stroking needs noLine to be 0. Any nonzero value turns off the outline for every
		// instruction, including arrow heads, which are only appended when ifStroke is true.
		boolean ifStroke=(noLine==0);

		// With themeFlag 0, a line pattern of zero or less also switches the stroke off. With any
		// other themeFlag, only noLine decides.
		if(themeFlag==0)
		{
			if(theStyle.getTheLineStyle().getLinePattern()<=0) ifStroke=false;
		}

		// Any fill pattern greater than zero enables filling. Every instruction below tests
		// ifFill>0 before writing into fillpath.
		int ifFill=theStyle.getTheFillStyle().getFillPattern();
		//fill is suppressed when noFill is set
		if(noFill!=0) ifFill=0;
		int beginArr=theStyle.getTheLineStyle().getBeginArrow();
		int endArr=theStyle.getTheLineStyle().getEndArrow();
		int beginArrSize=theStyle.getTheLineStyle().getBeginArrowSize();
		int endArrSize=theStyle.getTheLineStyle().getEndArrowSize();
		// Line weight in page terms. For example, a weight of 2 on a page whose ratio is 0.5 gives
		// 1. Each arrow builder adds half of this value to every head dimension, so heads grow
		// with the stroke.
		float lineweight=theStyle.getTheLineStyle().getLineWeight()*scaleRatio;
		// Corner rounding radius in local units. The rounding step below compares it against
		// 0.00001, so zero leaves every corner sharp.
		float ruling=theStyle.getTheLineStyle().getRounding();

		// Square root of the absolute determinant of afftran's linear part, i.e. its average scale
		// factor. For example, scale 2 in x and 3 in y without shear gives sqrt(6), about 2.449.
		// Arrow sizes and rounding radii are converted between device and local units with this
		// value.
		float transRatio=(float)Math.abs(afftran.getScaleX()*afftran.getScaleY()-afftran.getShearX()*afftran.getShearY());
		transRatio=(float)Math.sqrt(transRatio);
		// Floors the factor at 1. For example, a transform scaling by 0.5 gives sqrt(0.25)=0.5,
		// which becomes 1. Sizes divided by transRatio in the arrow builders therefore never
		// exceed their base value when the view is reduced.
		if(transRatio<1) transRatio=1;

		// i is not a plain counter. EllipticalArcTo may step it back to revisit an instruction,
		// and SplineStart advances it past the knots drawSpline consumed. The begin-arrow tests
		// rely on i==1 and the end-arrow tests on the last index.
		for(int i=0;i<instructors.size();i++)
		{
			GeomInstructor gi=(GeomInstructor)instructors.get(i);

			// MoveTo only sets the current point. It draws nothing by itself in the stroke path.
			if(gi.instruct.equals("MoveTo"))
			{
				curX=gi.x;
				// horiFlip 1 mirrors x as width-x. y is mirrored as height-y unless vertFlip is 1.
				// The same rule is repeated for every coordinate read below, so a change here must
				// be made everywhere.
				if(horiFlip==1) curX=width-curX;
				curY=gi.y;
				if(vertFlip==0) curY=height-curY;

		        Point2D.Float pt1 = new Point2D.Float(curX,curY);
				Point2D.Float pt2 = new Point2D.Float(curX,curY);

				// Passing pt1 as source and pt2 as destination leaves pt1 in local units. pt2
				// receives the device-space point that both paths use.
				afftran.transform(pt1,pt2);

				if(ifStroke)
				{
					path.moveTo((float)pt2.getX(),(float)pt2.getY());
				}
				if(ifFill>0)
				{
					// Only instruction 0 opens a new fill subpath. A later MoveTo draws a
					// connecting line in fillpath instead, so separate stroke subpaths are still
					// filled as one region.
					if(i>0)
					{
						fillpath.lineTo((float)pt2.getX(),(float)pt2.getY());
					}
					else
					{
						fillpath.moveTo((float)pt2.getX(),(float)pt2.getY());
					}
				}

			}
			// an ArcTo without bulge is a straight segment
			else if(gi.instruct.equals("LineTo")||gi.instruct.equals("ArcTo")&&gi.a==0)
			{

				float x=gi.x;
				float y=gi.y;

				if(horiFlip==1)
				{
					x=width-x;
				}

				if(vertFlip==0)
				{
					y=height-y;
				}

				// Segments whose end equals the current point (Manhattan distance below 1e-8) are
				// skipped entirely. This keeps the arrow builders and roundCorner from working
				// with a zero-length direction.
				if((java.lang.Math.abs(x-curX)+java.lang.Math.abs(y-curY))<1e-8)
				{
					continue;
				}
				//For arrow
				if(beginArr>0&&noFill==1&&i==1)
				{
					// Begin head. i==1 targets the segment directly after the opening instruction,
					// and noFill==1 limits heads to geometry whose fill is switched off.
					arrow=new GeneralPath();

					// Code 38 routes to buildArrowFilled, which writes an outline into arrow and a
					// solid part into arrow1. Only arrow1 is added to shapes here, and only when
					// stroking.
					if(beginArr==38)
					{
						GeneralPath arrow1=new GeneralPath();
						// The arguments are given as (x,y) then (curX,curY), so the head points
						// backwards and its tip sits on the segment's start point.
						aresult=buildArrowFilled(beginArr,beginArrSize,lineweight,x,y,curX,curY,arrow,arrow1,transRatio);
						if(ifStroke)
						{
							shapes.add(arrow1.getPathIterator(afftran));
						}

					}
					else if (beginArr==254)
						aresult=buildShapeArrow(1,beginArrSize,lineweight,x,y,curX,curY,shapes,theStyle,doc);
				    else
						aresult=buildArrow(beginArr,beginArrSize,lineweight,x,y,curX,curY,arrow,transRatio);
					// buildShapeArrow never writes into arrow, so for code 254 its current point
					// stays null and nothing is appended to the stroke. The custom head reaches
					// the caller through shapes instead.
					if(ifStroke&&arrow.getCurrentPoint()!=null)
					{
						path.append(arrow.getPathIterator(afftran),false);
						// A head is also handed to shapes for filling only when it reports a base
						// point and ifFill. Open heads return a null endPoint, and buildArrow then
						// forces ifFill false.
						if(aresult.endPoint!=null&&aresult.ifFill) shapes.add(arrow.getPathIterator(afftran));
					}
					// With no base point, the shaft resumes at the tip itself, so the line is
					// drawn to its full length.
					if(aresult.endPoint==null)
					{
						aresult.endPoint=new Point2D.Float(curX,curY);
					}
					Point2D.Float pt3=new Point2D.Float(x,y);
					// The head's base point is mapped to device space in pt3. Moving both paths
					// there makes the visible line start behind the head rather than at the tip.
					afftran.transform(aresult.endPoint,pt3);
					if(ifStroke)
					{
						path.moveTo((float)pt3.getX(),(float)pt3.getY());
					}
					if(ifFill>0)
					{
						fillpath.moveTo((float)pt3.getX(),(float)pt3.getY());
					}

				}
				//For arrow
				if(endArr>0&&noFill==1&&i==instructors.size()-1)
				{

					// End head for the final instruction. Here the arguments keep the segment's
					// direction, so the tip lands on the segment end (x,y).
					arrow=new GeneralPath(GeneralPath.WIND_EVEN_ODD);

					if(endArr==38)
					{
						GeneralPath arrow1=new GeneralPath();
						aresult=buildArrowFilled(endArr,endArrSize,lineweight,curX,curY,x,y,arrow,arrow1,transRatio);
						if(ifStroke)
						{
							shapes.add(arrow1.getPathIterator(afftran));
						}

					}
					else if(endArr==254)
						aresult=buildShapeArrow(2,endArrSize,lineweight,curX,curY,x,y,shapes,theStyle,doc);
					else
						aresult=buildArrow(endArr,endArrSize,lineweight,curX,curY,x,y,arrow,transRatio);
					// The current point takes the true end before x,y are replaced by the head's
					// base point. The drawn line stops at the base, while curX/curY still report
					// the tip.
					curX=x;
					curY=y;
					if(aresult.endPoint!=null)
					{
						x=(float)aresult.endPoint.getX();
						y=(float)aresult.endPoint.getY();
					}
				}
				else
				{
					curX=x;
					curY=y;
				}

			    // pt2 starts as the device-space end of the line. The rounding step below may
			    // replace it with the next vertex in local coordinates, which is what roundCorner
			    // expects.
			    Point2D.Float pt1 = new Point2D.Float(x,y);
				Point2D.Float pt2 = new Point2D.Float(x,y);

				afftran.transform(pt1,pt2);

				boolean ifSkip=true;
				//for rounding

				if(ruling>=0.00001f)
				{
					// Rounding looks one instruction ahead. pt2 becomes the next LineTo's flipped
					// local end point, and ifSkip false routes drawing through roundCorner.
					if(i<instructors.size()-1)
					{
						GeomInstructor g1=(GeomInstructor)instructors.get(i+1);
						// Only a following LineTo supplies an outgoing edge. Any other next
						// instruction leaves this corner sharp and keeps the transformed pt2.
						if(g1.instruct.equals("LineTo"))
						{
							float xx,yy;
							xx=g1.x;
							yy=g1.y;
							if(horiFlip==1)
							{
								xx=width-xx;
							}
							if(vertFlip==0)
							{
								yy=height-yy;
							}
							pt2=new Point2D.Float(xx,yy);
							ifSkip=false;
						}
					}
					else
					{
						// The last LineTo of a closed outline rounds against instruction 1, the
						// end of the first edge, so the seam between the last and first edges is
						// rounded too. i>1 keeps a single-segment path out of this branch.
						if(i>1&&isClosedPath())
						{
							GeomInstructor g1=(GeomInstructor)instructors.get(1);
							if(g1.instruct.equals("LineTo"))
							{
								float xx,yy;
								xx=g1.x;
								yy=g1.y;
								if(horiFlip==1)
								{
									xx=width-xx;
								}
								if(vertFlip==0)
								{
									yy=height-yy;
								}
								pt2=new Point2D.Float(xx,yy);
								ifSkip=false;
							}
						}
					}
				}

				if(ifStroke)
				{
					if(ifSkip)
						path.lineTo((float)pt2.getX(),(float)pt2.getY());
					else
					{
						// roundCorner transforms its point arguments in place, so the stroke call
						// receives clones and the later fill call still sees pt1 and pt2 in local
						// units. The radius is multiplied by transRatio because roundCorner works
						// on device-space points.
						roundCorner(afftran,path,(Point2D.Float)pt1.clone(),(Point2D.Float)pt2.clone(),ruling*transRatio,i);
					}
				}

				if(ifFill>0)
				{
					if(ifSkip)
						fillpath.lineTo((float)pt2.getX(),(float)pt2.getY());
					else
					{
						roundCorner(afftran,fillpath,pt1,pt2,ruling*transRatio,i);
					}
				}


				// The end head is appended after the shortened line. Its outline therefore follows
				// the shaft in the stroke path.
				if(endArr>0&&noFill==1&&i==instructors.size()-1)
				{
					if(ifStroke)
					{
						path.append(arrow.getPathIterator(afftran),false);
						if(aresult.endPoint!=null&&aresult.ifFill) shapes.add(arrow.getPathIterator(afftran));
					}
				}

			}
			else if(gi.instruct.equals("Ellipse"))
			{
				float x,y,a,b,c,d;
				Shape ellispe=null;

				// For Ellipse, gi.x/gi.y is the centre and (a,b) and (c,d) are two more points on
				// the curve. All of them go through the same flip rules, and the current point is
				// left unchanged.
				x=gi.x;
				if(horiFlip==1) x=width-x;
				y=gi.y;
				if(vertFlip==0) y=height-y;

				a=gi.a;
				if(horiFlip==1) a=width-a;
				b=gi.b;
				if(vertFlip==0) b=height-b;

				c=gi.c;
				if(horiFlip==1) c=width-c;
				d=gi.d;
				if(vertFlip==0) d=height-d;

				// computeEllipse returns the rotated ellipse as a path in local units, or null
				// when the points give no positive squared semi-axes. In that case the instruction
				// is dropped.
				ellispe=computeEllipse(new Point2D.Float(x,y),new Point2D.Float(a,b),new Point2D.Float(c,d));

				if (ellispe == null) continue;

				if(ifFill>0)
				{
					// The ellipse is mapped through afftran by its path iterator and appended with
					// the flag true. This is independent of the current point.
					Util.appPath(fillpath,ellispe.getPathIterator(afftran),true,0,0);
				}

				if(ifStroke)
				{
					Util.appPath(path,ellispe.getPathIterator(afftran),true,0,0);
				}

			}
			else if(gi.instruct.equals("EllipticalArcTo"))
			{
				int ifRotate=0;
				boolean ifReversed=false;
				float x,y,a,b,c,d;

				x=gi.x;
				if(horiFlip==1)
				{
					x=width-x;
				}
				y=gi.y;
				if(vertFlip==0)
				{
					y=height-y;
				}

				a=gi.a;
				if(horiFlip==1)
				{
					a=width-a;
				}
				b=gi.b;
				if(vertFlip==0)
				{
					b=height-b;
				}

				c=gi.c;
				// c is the rotation angle in radians. Each mirror reverses it: it is negated when
				// vertFlip is 1 and again when horiFlip is 1.
				if(vertFlip==1)
				{
					c=-1.0f*c;
				}
				if(horiFlip==1)
				{
					c=-1.0f*c;
				}
				// d is passed to circleThroughPoints as the ratio of the horizontal to the
				// vertical semi-axis of the fitted ellipse.
				d=gi.d;

				Point2D.Float pt1 = new Point2D.Float(curX,curY);
				Point2D.Float pt2 = new Point2D.Float(x,y);
				Point2D.Float pt3 = new Point2D.Float(a,b);
				Point2D.Float pt4 = new Point2D.Float(0,0);
				Point2D.Float pt5 = new Point2D.Float(0,0);
				Point2D.Float pt6 = new Point2D.Float(0,0);
				AffineTransform t=(AffineTransform)afftran.clone();

				// Angles below 0.0001 radians are treated as zero, and the arc is fitted directly
				// in the shape's frame without the rotate-and-back step.
				if(Math.abs(c)>=0.0001)
				{
					ifRotate=1;

					//Rotate points
					reshape=new AffineTransform();
					// The scale and translation calls leave reshape as the identity. After
					// rotate(c) it is a pure rotation by c about the origin.
					reshape.scale(1.0,1.0);
					reshape.setToTranslation(0,0);
					reshape.rotate(c);

					// Start, end and control point are all rotated by c. This lets
					// circleThroughPoints fit an axis-aligned ellipse to them.
					reshape.transform(pt1,pt4);
					pt1.x=pt4.x;
					pt1.y=pt4.y;

					reshape.transform(pt2,pt5);
					pt2.x=pt5.x;
					pt2.y=pt5.y;

					reshape.transform(pt3,pt6);
					pt3.x=pt6.x;
					pt3.y=pt6.y;
				}

				// circleThroughPoints returns an arc from pt1 to pt2 that passes through pt3, with
				// its axes in the ratio d. It returns null when the three points are collinear.
				Arc2D.Float arc2d=circleThroughPoints(pt1,pt2,pt3,d);

				if(arc2d==null)
				{
					//points are collinear: handle this instruction again as a line
					gi.instruct="LineTo";
					// The instructor itself has just been rewritten to LineTo, so this draw and
					// every later draw of the same geometry treat it as a straight segment.
					// Stepping i back makes the loop's i++ revisit the same index under the new
					// kind.
					i--;
					continue;
				}

				if(ifRotate==1)
				{
					// reshape already holds rotate(c). Adding -2c leaves a net rotation of -c, so
					// t first undoes the earlier rotation and then applies afftran to the arc
					// built in the rotated frame.
					reshape.rotate(-2.0f*c);
					t.concatenate(reshape);
				}

				// ifReversed is true when the start point lies nearer the arc's end than its
				// start. That means the Arc2D runs from the segment end back to its start.
				if(pt1.distance(arc2d.getStartPoint())>pt1.distance(arc2d.getEndPoint()))
				{
					ifReversed=true;
				}

				//prepare begin arrow
				if(beginArr>0&&noFill==1&&i==1)
				{
					// Begin head on an arc. buildArcArrow builds the head and also trims arc2d so
					// the curve stops behind the head. ifReversed selects which end of the arc
					// carries the tip.
					aresult1=new ArrowHandleResult();
					GeneralPath arrow1=new GeneralPath();
					apath=buildArcArrow(beginArr,beginArrSize,lineweight,arrow1,arc2d,aresult1,ifReversed,transRatio);

					if(beginArr==38)
					{
						shapes.add(arrow1.getPathIterator(afftran));
					}
					// The distances are measured again on the arc as trimmed by buildArcArrow.
					// This decides whether the paths must jump to the head's base point before the
					// arc is appended.
					if(pt1.distance(arc2d.getStartPoint())<pt1.distance(arc2d.getEndPoint())&&!ifReversed || pt1.distance(arc2d.getStartPoint())>=pt1.distance(arc2d.getEndPoint())&&ifReversed)
					{
						if(aresult1.endPoint==null)
						{
							aresult1.endPoint=new Point2D.Float(curX,curY);
						}
						Point2D.Float pt20=new Point2D.Float(x,y);
						// t is used here rather than afftran, because the base point was computed
						// in the rotated frame.
						t.transform(aresult1.endPoint,pt20);
						if(ifStroke)
						{
							path.moveTo((float)pt20.getX(),(float)pt20.getY());
						}
						if(ifFill>0)
						{
							fillpath.moveTo((float)pt20.getX(),(float)pt20.getY());
						}
					}
				}
				//For arrow
				if(endArr>0&&noFill==1&&i==instructors.size()-1)
				{
					aresult=new ArrowHandleResult();
					GeneralPath arrow1=new GeneralPath();
					arrow=buildArcArrow(endArr,endArrSize,lineweight,arrow1,arc2d,aresult,!ifReversed,transRatio);

					if(endArr==38)
					{
						shapes.add(arrow1.getPathIterator(afftran));
					}
					if(pt1.distance(arc2d.getStartPoint())<pt1.distance(arc2d.getEndPoint())&&ifReversed || pt1.distance(arc2d.getStartPoint())>=pt1.distance(arc2d.getEndPoint())&&!ifReversed)
					{
						if(aresult.endPoint==null)
						{
							aresult.endPoint=new Point2D.Float(curX,curY);
						}
						Point2D.Float pt20=new Point2D.Float(x,y);
						t.transform(aresult.endPoint,pt20);
						if(ifStroke)
						{
							path.moveTo((float)pt20.getX(),(float)pt20.getY());
						}
						if(ifFill>0)
						{
							fillpath.moveTo((float)pt20.getX(),(float)pt20.getY());
						}
					}
				}

				if(ifReversed==false)   //forward
				{
					// The 10-unit tolerance is in the rotated local frame. pt1 is reused to hold
					// the device-space control point (a,b), and the quadratic curve ends at the
					// device-space (x,y).
					if(pt2.distance(arc2d.getEndPoint())>10)   //arc misses the end point: use a quadratic curve
					{
						Point2D.Float ppt1,ppt2,ppt3,ppt4;
						ppt1=new Point2D.Float(a,b);
						ppt2=new Point2D.Float(a,b);
						afftran.transform(ppt1,ppt2);
						pt1.x=ppt2.x;
						pt1.y=ppt2.y;
						ppt3=new Point2D.Float(x,y);
						ppt4=new Point2D.Float(x,y);
						afftran.transform(ppt3,ppt4);
						if(ifStroke)
						{
							path.quadTo(pt1.x,pt1.y,ppt4.x,ppt4.y);
						}
						if(ifFill>0)
						{
							fillpath.quadTo(pt1.x,pt1.y,ppt4.x,ppt4.y);
						}
					}
					else
					{
						if(beginArr>0&&noFill==1&&i==1)
						{
							if(ifStroke)
							{
								// The current point is saved before the head is appended and
								// restored after. The arc that follows then continues from the
								// stroke's position, not from the head's last vertex.
								Point2D ptemp=path.getCurrentPoint();
								path.append(apath.getPathIterator(t),false);
								if(ptemp!=null)
								{
									path.moveTo((float)ptemp.getX(),(float)ptemp.getY());
								}
								if(aresult1.ifFill) shapes.add(apath.getPathIterator(t));
							}
						}
						if(ifStroke)
						{
							Util.appPath(path,arc2d.getPathIterator(t),false,arc2d.getEndPoint().getX(),arc2d.getEndPoint().getY());
						}

						if(ifFill>0)
						{
							Util.appPath(fillpath,arc2d.getPathIterator(t),false,arc2d.getEndPoint().getX(),arc2d.getEndPoint().getY());
						}

						if(endArr>0&&noFill==1&&i==instructors.size()-1)
						{
							if(ifStroke)
							{
								path.append(arrow.getPathIterator(t),false);
								if(aresult.ifFill) shapes.add(arrow.getPathIterator(t));
							}
						}
					}
				}
				else //reverse
				{
					// In the reversed case the fitted arc ends near the segment start. So the miss
					// test compares pt1 with the arc end, where the forward case compared pt2.
					if(pt1.distance(arc2d.getEndPoint())>10)   //arc misses the end point: use a quadratic curve
					{
						Point2D.Float ppt1,ppt2,ppt3,ppt4;
						ppt1=new Point2D.Float(a,b);
						ppt2=new Point2D.Float(a,b);
						afftran.transform(ppt1,ppt2);
						pt1.x=ppt2.x;
						pt1.y=ppt2.y;
						ppt3=new Point2D.Float(x,y);
						ppt4=new Point2D.Float(x,y);
						afftran.transform(ppt3,ppt4);
						if(ifStroke)
						{
							path.quadTo(pt1.x,pt1.y,ppt4.x,ppt4.y);
						}
						if(ifFill>0)
						{
							fillpath.quadTo(pt1.x,pt1.y,ppt4.x,ppt4.y);
						}
					}
					else
					{
						// A reversed arc runs from the segment end back to the start, so the end
						// head, which sits at the arc's start, is appended first. The begin head
						// is appended after the arc.
						if(endArr>0&&noFill==1&&i==instructors.size()-1)
						{
							if(ifStroke)
							{
								Point2D ptemp=path.getCurrentPoint();
								path.append(arrow.getPathIterator(t),false);
								if(ptemp!=null)
								{
									path.moveTo((float)ptemp.getX(),(float)ptemp.getY());
								}
								if(aresult.ifFill) shapes.add(arrow.getPathIterator(t));
							}
						}
						if(ifStroke)
						{
							Util.appPath(path,arc2d.getPathIterator(t),true,arc2d.getEndPoint().getX(),arc2d.getEndPoint().getY());
						}

						if(ifFill>0)
						{
							Util.appPath(fillpath,arc2d.getPathIterator(t),true,arc2d.getEndPoint().getX(),arc2d.getEndPoint().getY());
						}

						if(beginArr>0&&noFill==1&&i==1)
						{
							if(ifStroke)
							{
								path.append(apath.getPathIterator(t),false);
								if(aresult1.ifFill) shapes.add(apath.getPathIterator(t));
							}
						}
					}
				}

				// The current point becomes the unrotated flipped end point, whichever of the arc
				// or quadratic branches ran.
				curX=x;
				curY=y;
			}
			else if(gi.instruct.equals("ArcTo"))
			{
				float x,y,a;
				Arc2D.Float arc2d;
				boolean ifReversed=false;

				x=gi.x;
				if(horiFlip==1)
				{
					x=width-x;
				}
				y=gi.y;
				if(vertFlip==0)
				{
					y=height-y;
				}

				// a is the signed bulge of the arc. Each mirror moves the bulge to the other side
				// of the chord, so one flip negates it and two flips cancel out.
				a=gi.a;
				if(horiFlip==1)
				{
					a=-1.0f*a;
				}
				if(vertFlip==1)
				{
					a=-1.0f*a;
				}

				Point2D.Float pstart=new Point2D.Float(curX,curY);

				// arcThroughPoints builds a circular arc between the current point and (x,y) whose
				// height over the chord is |a|. A positive a makes the Arc2D start at the current
				// point; otherwise it starts at (x,y).
				arc2d=arcThroughPoints(pstart,new Point2D.Float(x,y),a);

			    // The same orientation test as for elliptical arcs. ifReversed tells the arrow
			    // code and the appending code which end of arc2d is the segment start.
			    if(pstart.distance(arc2d.getStartPoint())<pstart.distance(arc2d.getEndPoint()))
				{
					ifReversed=false;
				}
				else
				{
					ifReversed=true;
				}

				//prepare begin arrow
				if(beginArr>0&&noFill==1&&i==1)
				{
					// Begin and end heads are handled as for EllipticalArcTo, but points are
					// mapped with afftran directly, because this arc is never rotated.
					aresult1=new ArrowHandleResult();
					GeneralPath arrow1=new GeneralPath();
					apath=buildArcArrow(beginArr,beginArrSize,lineweight,arrow1,arc2d,aresult1,ifReversed,transRatio);

					if(beginArr==38)
					{
						shapes.add(arrow1.getPathIterator(afftran));
					}

					if(pstart.distance(arc2d.getStartPoint())<pstart.distance(arc2d.getEndPoint())&&!ifReversed || pstart.distance(arc2d.getStartPoint())>=pstart.distance(arc2d.getEndPoint())&&ifReversed)
					{
						if(aresult1.endPoint==null)
						{
							aresult1.endPoint=new Point2D.Float(curX,curY);
						}
						Point2D.Float pt20=new Point2D.Float(x,y);
						afftran.transform(aresult1.endPoint,pt20);
						if(ifStroke)
						{
							path.moveTo((float)pt20.getX(),(float)pt20.getY());
						}
						if(ifFill>0)
						{
							fillpath.moveTo((float)pt20.getX(),(float)pt20.getY());
						}
					}
				}
				//For arrow
				if(endArr>0&&noFill==1&&i==instructors.size()-1)
				{
					aresult=new ArrowHandleResult();
					GeneralPath arrow1=new GeneralPath();
					arrow=buildArcArrow(endArr,endArrSize,lineweight,arrow1,arc2d,aresult,!ifReversed,transRatio);

					if(endArr==38)
					{
						shapes.add(arrow1.getPathIterator(afftran));
					}

					if(pstart.distance(arc2d.getStartPoint())<pstart.distance(arc2d.getEndPoint())&&ifReversed || pstart.distance(arc2d.getStartPoint())>=pstart.distance(arc2d.getEndPoint())&&!ifReversed)
					{
						if(aresult.endPoint==null)
						{
							aresult.endPoint=new Point2D.Float(curX,curY);
						}
						Point2D.Float pt20=new Point2D.Float(x,y);
						afftran.transform(aresult.endPoint,pt20);
						if(ifStroke)
						{
							path.moveTo((float)pt20.getX(),(float)pt20.getY());
						}
						if(ifFill>0)
						{
							fillpath.moveTo((float)pt20.getX(),(float)pt20.getY());
						}
					}
				}
				if(arc2d!=null)
				{

					// A forward arc is appended after the begin head and before the end head. The
					// reversed branch keeps the same order but appends the arc through
					// Util.appPath with the flag set to true.
					if(pstart.distance(arc2d.getStartPoint())<pstart.distance(arc2d.getEndPoint()))
					{
						if(beginArr>0&&noFill==1&&i==1)
						{
							if(ifStroke)
							{
								path.append(apath.getPathIterator(afftran),false);
								if(aresult1.ifFill) shapes.add(apath.getPathIterator(afftran));
							}
						}
						if(ifStroke)
						{
							Util.appPath(path,arc2d.getPathIterator(afftran),false,arc2d.getEndPoint().getX(),arc2d.getEndPoint().getY());
						}


						if(ifFill>0)
						{
							Util.appPath(fillpath,arc2d.getPathIterator(afftran),false,arc2d.getEndPoint().getX(),arc2d.getEndPoint().getY());
						}

						if(endArr>0&&noFill==1&&i==instructors.size()-1)
						{
							if(ifStroke)
							{
								path.append(arrow.getPathIterator(afftran),false);
								if(aresult.ifFill) shapes.add(arrow.getPathIterator(afftran));
							}
						}
					}
					else
					{
						if(beginArr>0&&noFill==1&&i==1)
						{
							if(ifStroke)
							{
								path.append(apath.getPathIterator(afftran),false);
								if(aresult1.ifFill) shapes.add(apath.getPathIterator(afftran));
							}
						}
						if(ifStroke)
						{
							Util.appPath(path,arc2d.getPathIterator(afftran),true,arc2d.getEndPoint().getX(),arc2d.getEndPoint().getY());
						}


						if(ifFill>0)
						{
							Util.appPath(fillpath,arc2d.getPathIterator(afftran),true,arc2d.getEndPoint().getX(),arc2d.getEndPoint().getY());
						}

						if(endArr>0&&noFill==1&&i==instructors.size()-1)
						{
							if(ifStroke)
							{
								path.append(arrow.getPathIterator(afftran),false);
								if(aresult.ifFill) shapes.add(arrow.getPathIterator(afftran));
							}
						}
					}
				}
				curX=x;
				curY=y;
			}
			else if(gi.instruct.equals("PolylineTo"))
			{
				int step=0;
				int relaX=0,relaY=0;
				float x,y;

				// gi.x/gi.y is the polyline's last vertex. It is drawn after all the vertices
				// listed in polyCoords.
				x=gi.x;
				if(horiFlip==1)
				{
					x=width-x;
				}
				y=gi.y;
				if(vertFlip==0)
				{
					y=height-y;
				}

				//parse
				StringTokenizer st=new StringTokenizer(gi.polyCoords,",");
				// The tokens are read two at a time. For example, "0,0,0.25,1" gives the flags 0,0
				// and then one vertex. An odd token count makes the second nextToken throw
				// NoSuchElementException.
				while(st.hasMoreTokens())
				{
					String xs=trimSpaces(st.nextToken());
					String ys=trimSpaces(st.nextToken());
					float xx,yy;
					int xxx,yyy;

					if(xs==null||ys==null) return;

					//first pair tells whether the coordinates are relative
					if(step<1)
					{
						// Only the first pair is parsed as integers, and it sets the two
						// relative-coordinate flags. step counts pairs so that later pairs are
						// read as vertices.
						if(step==0)
						{
							xxx=Integer.parseInt(xs);
							yyy=Integer.parseInt(ys);

							relaX=xxx;
							relaY=yyy;
						}
						step++;
						continue;

					}

					xx=Float.parseFloat(xs);
					yy=Float.parseFloat(ys);
					// A flag below 1 means the value is a fraction of the shape size. For example,
					// with relaX 0 and width 200, x=0.25 becomes 50. Flags of 1 or more keep the
					// values as they are.
					if(relaX<1) xx=xx*width;
					if(relaY<1) yy=yy*height;

					if(horiFlip==1)
					{
						xx=width-xx;
					}

					if(vertFlip==0)
					{
						yy=height-yy;
					}

			        Point2D.Float pt1 = new Point2D.Float(xx,yy);
					Point2D.Float pt2 = new Point2D.Float(xx,yy);

					afftran.transform(pt1,pt2);

					if(ifStroke)
					{
						path.lineTo((float)pt2.getX(),(float)pt2.getY());
					}
					if(ifFill>0)
					{
						fillpath.lineTo((float)pt2.getX(),(float)pt2.getY());
					}
					step++;
				}

				//absolute_to
		        Point2D.Float pt1 = new Point2D.Float(x,y);
				// The final vertex from gi.x/gi.y closes the polyline run and becomes the new
				// current point.
				Point2D.Float pt2 = new Point2D.Float(x,y);

				afftran.transform(pt1,pt2);

				if(ifStroke)
				{
					path.lineTo((float)pt2.getX(),(float)pt2.getY());
				}
				if(ifFill>0)
				{
					fillpath.lineTo((float)pt2.getX(),(float)pt2.getY());
				}

				curX=x;
				curY=y;


			}
			//deal With begin point
			else if (gi.instruct.equals("SplineStart"))
			{
				// The current point is the spline's first control point. drawSpline adds the
				// SplineStart point and every following SplineKnot after it.
				Point2D.Float p0=new Point2D.Float(curX,curY);
				apath=new GeneralPath();
				GeneralPath endp=new GeneralPath();
				GeneralPath apath1=new GeneralPath();
				GeneralPath endp1=new GeneralPath();
				aresult1=new ArrowHandleResult();
				aresult=new ArrowHandleResult();
				// The spline is built in local units in its own path. It is mapped through afftran
				// only when appended to the stroke and fill paths.
				GeneralPath path_copy1=new GeneralPath(GeneralPath.WIND_EVEN_ODD);

				// Multiplying the arrow codes by noFill turns them to 0 when noFill is 0, so
				// drawSpline builds no heads for filled geometry. iret is the number of
				// instructions the spline consumed.
				int iret=drawSpline(i,p0,horiFlip,vertFlip,width,height,lineweight,
					transRatio,beginArr*noFill,beginArrSize,endArr*noFill,endArrSize,
					path_copy1,apath,endp,apath1,endp1,aresult1,aresult);

				// The new current point is where the sampled curve stopped. With an end head this
				// can lie short of the last knot, because samples near the tip are left out.
				if(path_copy1.getCurrentPoint()!=null)
				{
					curX=(float)path_copy1.getCurrentPoint().getX();
					curY=(float)path_copy1.getCurrentPoint().getY();
				}
				if(ifStroke)
				{
					path.append(path_copy1.getPathIterator(afftran),false);

				}

				if(ifFill>0)
				{
					fillpath.append(path_copy1.getPathIterator(afftran),false);

				}

				if(beginArr>0&&noFill==1&&i==1&&ifStroke)
				{
					path.append(apath.getPathIterator(afftran),false);
					if(aresult1.ifFill) shapes.add(apath.getPathIterator(afftran));
					if(beginArr==38)
					{
						shapes.add(apath1.getPathIterator(afftran));
					}
				}
				// i+iret equal to the instruction count means the spline's last knot is the
				// geometry's last instruction, so the end head belongs to it.
				if(endArr>0&&noFill==1&&i+iret==instructors.size()&&ifStroke)
				{
					path.append(endp.getPathIterator(afftran),false);
					if(aresult.ifFill) shapes.add(endp.getPathIterator(afftran));
					if(endArr==38) {
						shapes.add(endp1.getPathIterator(afftran));
					}
				}
				//skip the knots consumed by the spline
				i+=iret-1;
			}
			else if (gi.instruct.equals("NURBSTo"))
			{
				// A NURBSTo carries all its control points in one instruction. Unlike SplineStart,
				// it consumes only index i, and i is not advanced.
				Point2D.Float p0=new Point2D.Float(curX,curY);
				apath=new GeneralPath();
				GeneralPath endp=new GeneralPath();
				GeneralPath apath1=new GeneralPath();
				GeneralPath endp1=new GeneralPath();
				aresult1=new ArrowHandleResult();
				aresult=new ArrowHandleResult();
				GeneralPath path_copy1=new GeneralPath(GeneralPath.WIND_EVEN_ODD);

				drawNurbs(i,p0,horiFlip,vertFlip,width,height,lineweight,
					transRatio,beginArr*noFill,beginArrSize,endArr*noFill,endArrSize,
					path_copy1,apath,endp,apath1,endp1,aresult1,aresult);

				if(ifStroke)
				{
					// curX/curY still hold the curve's start point at this moment. They are
					// updated from path_copy1 only after both appends.
					Util.appPath(path,path_copy1.getPathIterator(afftran),false,curX,curY);
				}

				if(ifFill>0)
				{
					Util.appPath(fillpath,path_copy1.getPathIterator(afftran),false,curX,curY);
				}
				if(path_copy1.getCurrentPoint()!=null)
				{
					curX=(float)path_copy1.getCurrentPoint().getX();
					curY=(float)path_copy1.getCurrentPoint().getY();
				}

				if(beginArr>0&&noFill==1&&i==1&&ifStroke)
				{
					path.append(apath.getPathIterator(afftran),false);
					if(aresult1.ifFill) shapes.add(apath.getPathIterator(afftran));
					if(beginArr==38)
					{
						shapes.add(apath1.getPathIterator(afftran));
					}
				}
				// Because NURBSTo consumes a single instruction, the end head is drawn only when
				// that instruction is the last one.
				if(endArr>0&&noFill==1&&i==instructors.size()-1&&ifStroke)
				{
					path.append(endp.getPathIterator(afftran),false);
					if(aresult.ifFill) shapes.add(endp.getPathIterator(afftran));
					if(endArr==38) {
						shapes.add(endp1.getPathIterator(afftran));
					}
				}
			}



		}

		return;
	}

	/**
	 * Replaces a sharp corner with a circular arc of radius r. srcA is the corner and srcC the
	 * next vertex, both in local units; they are transformed in place. The previous vertex is
	 * taken from the path's current point, so the path must already have one. Returns the outgoing
	 * tangent point mapped back to local units.
	 */
	private Point2D.Float roundCorner(AffineTransform afftran,GeneralPath path, Point2D.Float srcA, Point2D.Float srcC, float r,int index)
	{
		Point2D.Float srcB=(Point2D.Float)srcA.clone();
		boolean ifreverse=false;

		// The current point is the incoming edge's start in device space. For a Path2D.Float such
		// as GeneralPath, it is a Point2D.Float.
		Point2D.Float d=(Point2D.Float)path.getCurrentPoint();
		// After these two calls the caller's point objects hold device coordinates, which is why
		// draw passes clones for the stroke path.
		afftran.transform(srcA,srcA);
		afftran.transform(srcC,srcC);
		float cX=d.x;
		float cY=d.y;
		float aX=srcA.x;
		float aY=srcA.y;
		float bX=srcC.x;
		float bY=srcC.y;

		// C_A is the length of the incoming edge and C_B the length of the outgoing edge. The unit
		// vectors AC and AB below point from the corner back along each edge.
		double C_A=(float)Math.sqrt((cX-aX)*(cX-aX)+(cY-aY)*(cY-aY));
		double C_B=(float)Math.sqrt((bX-aX)*(bX-aX)+(bY-aY)*(bY-aY));
		double AC_x=cX-aX;
		double AC_y=cY-aY;
		if(C_A>0.00000001)
		{
			AC_x=(cX-aX)/C_A;
			AC_y=(cY-aY)/C_A;
		}
		double AB_x=bX-aX;
		double AB_y=bY-aY;
		if(C_B>0.00000001)
		{
			AB_x=(bX-aX)/C_B;
			AB_y=(bY-aY)/C_B;
		}
		// When the edges continue in a straight line or fold back on themselves, the cosine is ±1
		// and no arc is possible. The corner is then drawn as a plain line.
		if(Math.abs(Math.abs(AC_x*AB_x+AC_y*AB_y)-1.0)<0.000001)//the two edges are collinear
		{
			path.lineTo(aX,aY);
			return srcB;
		}

		//bisector of the corner
		double cos_b=AC_x+AB_x;
		double sin_b=AC_y+AB_y;
		double len=(float)Math.sqrt(cos_b*cos_b+sin_b*sin_b);
		if(len>0.00000001)
		{
			cos_b=cos_b/len;
			sin_b=sin_b/len;
		}

		// sub_a is the cosine of the corner angle, a is the sine of half that angle, and sub_b is
		// its cosine. So r*sub_b/a is the distance from the corner to each tangent point. For a
		// right angle, a=sub_b≈0.707, and the tangent points lie r from the corner.
		double sub_a=AC_x*AB_x+AC_y*AB_y;
		double a=(float)Math.sqrt((1.0-sub_a)/2.0);
		double sub_b=(float)Math.sqrt((1.0+sub_a)/2.0);
	  	if(Math.abs(a)<0.00001)   //can not define a angle.
		{
			path.lineTo(aX,aY);
			return srcB;
	  	}
		// Only half of the first edge (index 1 or less) is available. The closing corner of a
		// closed outline rounds against that same edge using up to half of it, so the two arcs
		// cannot overlap.
		float divisor=1.0f;
		if(index<=1)
		{
			divisor=2.0f;
		}
		//limit the radius so that the arc fits on both edges
		if(r*sub_b/a>C_A/divisor)
		{
			// For example, a right-angle corner with r=10 and an incoming edge of 6 needs a
			// tangent distance of 10. The radius shrinks to 6*0.707/0.707=6, and the next test
			// halves the outgoing edge the same way.
			r=(float)(C_A*a/sub_b/divisor);
		}
		if(r*sub_b/a>C_B/2.0)
		{
			r=(float)(C_B*a/sub_b/2.0);
		}

		// The arc centre lies on the bisector at r/a from the corner. For a right angle with r=5,
		// that is about 7.07.
		double aX_1=(float)(aX+r/a*cos_b);
		double aY_1=(float)(aY+r/a*sin_b);

		// (aX_2,aY_2) is the tangent point on the incoming edge and (aX_3,aY_3) the one on the
		// outgoing edge. The arc joins the two.
		double aX_2=(float)(aX+r*sub_b/a*AC_x);
		double aY_2=(float)(aY+r*sub_b/a*AC_y);

		double aX_3=(float)(aX+r*sub_b/a*AB_x);
		double aY_3=(float)(aY+r*sub_b/a*AB_y);

		Arc2D.Double arc_temp=new Arc2D.Double(Arc2D.OPEN);
		arc_temp.setFrame(aX_1-r,aY_1-r,r*2.0,r*2.0);

		arc_temp.setAngles(new Point2D.Double(aX_2,aY_2),new Point2D.Double(aX_3,aY_3));

		// setAngles may produce the long way round. An extent of 180 degrees or more means the
		// wrong side, so the angles are swapped and the arc is appended reversed through
		// Util.appPath.
		if(arc_temp.getAngleExtent()>=180.0)
		{
			arc_temp.setAngles(new Point2D.Double(aX_3,aY_3),new Point2D.Double(aX_2,aY_2));
			ifreverse=true;
		}

		// The first corner of a closed outline starts a fresh subpath at its tangent point. The
		// last corner's arc and closePath then connect back to it.
		if(index<=1&&isClosedPath())
		{
			path.moveTo((float)aX_2,(float)aY_2);
		}
		else
		{
			path.lineTo((float)aX_2,(float)aY_2);
		}

		if(ifreverse)
		{
			Util.appPath(path,arc_temp.getPathIterator(null),true,aX_3,aY_3);
		}
		else
		{
			path.append(arc_temp.getPathIterator(null),true);
		}

		// Closing after the last corner of a closed outline joins the final arc to the first
		// tangent point, so no sharp seam remains.
		if(index==instructors.size()-1&&isClosedPath())
		{
			path.closePath();
		}
		try
		{
			// The outgoing tangent point is mapped back to local units. If inverting afftran
			// fails, srcB keeps a copy of the original corner.
			Point2D.Float ptemp=new Point2D.Float((float)aX_3,(float)aY_3);
			afftran.inverseTransform(ptemp,srcB);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Throwable ex)
		{
		}
		return srcB;
	}

	/**
	 * An outline counts as closed when it has more than two instructions and the first and last
	 * instructions share raw x and y within 1e-8. The comparison uses the stored values, before
	 * any flip.
	 */
	private boolean isClosedPath()
	{
		int l=instructors.size();
		if(l<=2) return false;
		GeomInstructor g1=(GeomInstructor)instructors.get(0);
		GeomInstructor g2=(GeomInstructor)instructors.get(l-1);

		if(Math.abs(g1.x-g2.x)<1e-8f&&Math.abs(g1.y-g2.y)<1e-8f)
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Samples a B-spline whose control points are the current point followed by the SplineStart
	 * and SplineKnot points from index on. The curve is written as line segments into path, and
	 * optional heads go into apath/apath1 (begin) and endp/endp1 (end). The parameter aresult
	 * receives the begin head's result and aresult1 the end head's, the reverse of draw's local
	 * names. Returns the number of instructions consumed.
	 */
	private int drawSpline(int index,Point2D.Float p0,int horiFlip,int vertFlip,float width, float height,float linewidth,float transRatio,
		int beginArr,int beginArrSize, int endArr,int endArrSize,GeneralPath  path,GeneralPath apath,GeneralPath endp,GeneralPath apath1,GeneralPath endp1,
		ArrowHandleResult aresult,ArrowHandleResult aresult1)
	{
		// The knot array has at least 60 slots. It is larger only when the run of spline
		// instructions needs more.
		int maxKnotSize=60;
		float px,py;
		int containKnots=0;
		Vector vec=new Vector();
		Point2D.Float start_p=null;
		float knotStart=0,knotEnd=0;
		int knotInstructions=0;
		// Counts the unbroken run of SplineStart/SplineKnot instructions so the knot array can
		// hold one knot per instruction plus the extra entries written below.
		for(int i=index;i<instructors.size();i++)
		{
			String kind=((GeomInstructor)instructors.get(i)).instruct;
			if(kind.equals("SplineStart")||kind.equals("SplineKnot"))
			{
				knotInstructions++;
			}
			else
			{
				break;
			}
		}
		// The extra two slots hold the knot written for the first control point and the closing
		// knotEnd.
		float []knotsX=new float[Math.max(maxKnotSize,knotInstructions+2)];
		int degree=2;
		float density=transRatio;
		Point2D.Float apt=null;
		Point2D.Float apt1=null;
		int beginArrFilled=0;
		int endArrFilled=0;
		int beginArrReached=0;
		ArrowHandleResult aresult2=null;
		ArrowHandleResult aresult3=null;

		// A begin head is only possible when the spline starts at instruction 1. A head at the
		// start point cannot occur anywhere else.
		if(beginArr>0&&index==1)
		{
			apt=arrowOffset(beginArr,beginArrSize,linewidth,transRatio);
		}

		if(endArr>0)
		{
			apt1=arrowOffset(endArr,endArrSize,linewidth,transRatio);
		}

		// The current point is control point 0. Each consumed instruction adds one more, so vec
		// ends with one point per instruction plus one.
		vec.add(p0);
		for(int i=index;i<instructors.size();i++)
		{
			GeomInstructor gi=(GeomInstructor)instructors.get(i);
			float xx,yy;
			xx=gi.x;
			if(horiFlip==1)
			{
				xx=width-xx;
			}
			yy=gi.y;
			if(vertFlip==0)
			{
				yy=height-yy;
			}

			if(gi.instruct.equals("SplineStart"))
			{
				vec.add(new Point2D.Float(xx,yy));

				// SplineStart supplies the knot range start in b, the range end in c, the second
				// knot in a and the degree in d.
				knotStart=gi.b;
				knotEnd=gi.c;
				knotsX[0]=knotStart;
				knotsX[1]=gi.a;
				degree=(int)gi.d;
			}
			else if(gi.instruct.equals("SplineKnot"))
			{
				vec.add(new Point2D.Float(xx,yy));
				// Each SplineKnot's a fills the next knot slot. containKnots has already passed
				// SplineStart, so the first knot lands at index 2.
				knotsX[containKnots+1]=gi.a;
			}
			else
			{
				break;
			}

			containKnots++;

		}
		// Raises the sampling density so the whole knot range yields at least about 50 samples.
		// For example, a range of 0 to 10 with transRatio 1 gives density 10, a step of 0.2, and
		// 50 samples.
		if((knotEnd-knotStart)>0&&density<100.0f/(knotEnd-knotStart))
		{
			density=100.0f/(knotEnd-knotStart);
		}
		// The step is in knot-parameter units. The arrow handling below temporarily shrinks it to
		// 0.1/density near a tip.
		float step=2.0f/density;
		//Get end point
		Point2D.Float pEnd=(Point2D.Float)vec.get(containKnots);

		// From here on containKnots is the number of control points, including the current point,
		// and it indexes the closing knot.
		containKnots++;
		knotsX[containKnots]=knotEnd;
		// The degree is clamped to the range 0 to the number of control points, so a malformed
		// degree cannot exceed the basis table.
		degree=Math.max(0,Math.min(degree,containKnots));
		if(knotsX.length<containKnots+degree+1)
		{
			knotsX=Arrays.copyOf(knotsX,containKnots+degree+1);
		}
		// Every knot after the last control point is set to knotEnd. This clamps the curve to its
		// end and makes b1 zero for the last basis row, so Nip[containKnots] is never read.
		for(int i=containKnots+1;i<knotsX.length;i++)
		{
			knotsX[i]=knotEnd;
		}

		float[][]Nip=new float[containKnots][degree+1];


		path.moveTo(p0.x,p0.y);

		// Only spans from the degree-th knot on are sampled. Each span covers the knots i to i+1
		// of the padded vector.
		for(int i=degree;i<containKnots;i++)
		{
			for(float u=knotsX[i];u<=knotsX[i+1];u+=step)
			{
				// The last sample of each span is snapped onto the span's end knot, so consecutive
				// spans meet exactly at the knot value.
				if(u+step>knotsX[i+1])
				{
					u=knotsX[i+1];
				}
				for(int ii=0;ii<containKnots;ii++)
				{
					Nip[ii][0]=0;
				}

				// At degree 0, only the basis function of the current span is 1. Higher degrees
				// are built from it by the recursion.
				Nip[i][0]=1;

				//Cox-de Boor recursion for the basis functions
				for(int k=1;k<=degree;k++)
				{
					float a1=0,b1=0;
					for(int ii=0;ii<containKnots;ii++)
					{
						// Zero-width knot intervals drop their term instead of dividing by zero.
						// Repeated knots, such as the padded knotEnd values, are handled this way.
						a1=(knotsX[ii+k]-knotsX[ii]);
						b1=(knotsX[ii+k+1]-knotsX[ii+1]);
						Nip[ii][k]=0;
						if(java.lang.Math.abs(a1)>0.000001f)
						{
							Nip[ii][k]+=Nip[ii][k-1]*(u-knotsX[ii])/a1;
						}

						if(java.lang.Math.abs(b1)>0.000001f)
						{
							Nip[ii][k]+=Nip[ii+1][k-1]*(knotsX[ii+k+1]-u)/b1;
						}
					}
				}

				px=0;py=0;
				// The curve point is the basis-weighted sum of the control points, using the
				// degree-level row of Nip.
				for(int ii=0;ii<containKnots;ii++)
				{
					Point2D.Float p=(Point2D.Float)vec.get(ii);
					px=px+Nip[ii][degree]*p.x;
					py=py+Nip[ii][degree]*p.y;
				}

				//Arrow Handle
				if(beginArr>0&&index==1&&i==degree&&beginArrFilled==0)
				{
					// While the begin head is unbuilt, sampling uses a finer step. The first
					// sample at least apt.x from p0, or the span's last sample, becomes the head's
					// base, with its tip at p0. The step then returns to normal.
					step=0.1f/density;
					if(p0.distance((double)px,(double)py)>=apt.x||u+step>knotsX[i+1])
					{
						if(beginArr==38)
						{
							aresult2=buildArrowFilled(beginArr,beginArrSize,linewidth,px,py,p0.x,p0.y,apath,apath1,transRatio);
						}
						else
						{
							aresult2=buildArrow(beginArr,beginArrSize,linewidth,px,py,p0.x,p0.y,apath,transRatio);
						}
						step=2.0f/density;
						beginArrFilled=1;
					}
					// Samples closer than apt.y to p0 are dropped so the line does not run into a
					// solid head. Open heads have an apt.y of 0 and keep every sample.
					if(p0.distance((double)px,(double)py)<apt.y)
					{
						continue;
					}
					// The first sample that survives restarts the path with moveTo. The curve then
					// begins behind the head rather than at p0.
					if(beginArrReached==0)
					{
						beginArrReached=1;
						path.moveTo(px,py);
					}
				}
				if(endArr>0&&i==containKnots-1)
				{
					// Within twice the head length of the end point, the finer step gives the head
					// a precise base.
					if(pEnd.distance((double)px,(double)py)<=apt1.x*2.0f)
					{
						step=0.1f/density;
					}
					// The first sample within apt1.x of the end point is remembered as the end
					// head's base.
					if(pEnd.distance((double)px,(double)py)<=apt1.x&&endArrFilled==0)
					{
						start_p=new Point2D.Float(px,py);
						endArrFilled=1;
					}
					// On the span's final sample, the end head is built from the remembered base
					// to this sample, which carries the tip. If no sample came within reach, no
					// head is built.
					if(u+step>knotsX[i+1]&&endArrFilled!=0)
					{
						if(endArr==38)
						{
							aresult3=buildArrowFilled(endArr,endArrSize,linewidth,start_p.x,start_p.y,px,py,endp,endp1,transRatio);
						}
						else
						{
							aresult3=buildArrow(endArr,endArrSize,linewidth,start_p.x,start_p.y,px,py,endp,transRatio);
						}
					}
					// Samples within apt1.y of the end point are not drawn, so the visible curve
					// stops at the head's base.
					if(pEnd.distance((double)px,(double)py)<apt1.y)
					{
						continue;
					}
				}
				path.lineTo(px,py);
			}
		}
		// The results are copied into the caller's objects, because the builders allocate new
		// ArrowHandleResult instances.
		if(aresult2!=null)
		{
			aresult.ifFill=aresult2.ifFill;
			aresult.endPoint=aresult2.endPoint;
		}
		if(aresult3!=null)
		{
			aresult1.ifFill=aresult3.ifFill;
			aresult1.endPoint=aresult3.endPoint;
		}
		// containKnots counts the current point too, so subtracting 1 gives the instructions
		// consumed. For example, SplineStart plus three SplineKnots gives 5 points and returns 4.
		return containKnots-1;  //number of instructions consumed
	}

	/**
	 * Samples a rational B-spline from the current point to gi.x/gi.y. Its inner control points,
	 * knots and weights come from the text in gi.e. Output, arrow handling and the crossed aresult
	 * naming follow drawSpline, but only this one instruction is consumed.
	 */
	private void drawNurbs(int index,Point2D.Float p0,int horiFlip,int vertFlip,float width, float height,float linewidth,float transRatio,
		int beginArr,int beginArrSize, int endArr,int endArrSize,GeneralPath  path,GeneralPath apath,GeneralPath endp,GeneralPath apath1,GeneralPath endp1,
		ArrowHandleResult aresult,ArrowHandleResult aresult1)
	{
		int maxKnotSize=0;
		float px,py;
		int containKnots=0;
		Vector vec=new Vector();
		Point2D.Float start_p=null;
		float knotStart=0,knotEnd=0;
		int degree=2;
		float density=transRatio;
		int relaX=1,relaY=1;
		Point2D.Float apt=null;
		Point2D.Float apt1=null;
		int beginArrFilled=0;
		int endArrFilled=0;
		int beginArrReached=0;
		ArrowHandleResult aresult2=null;
		ArrowHandleResult aresult3=null;

		if(beginArr>0&&index==1)
		{
			apt=arrowOffset(beginArr,beginArrSize,linewidth,transRatio);
		}

		if(endArr>0)
		{
			apt1=arrowOffset(endArr,endArrSize,linewidth,transRatio);
		}

		GeomInstructor gi=(GeomInstructor)instructors.get(index);
		float xx,yy;

		// Everything after the first '(' is kept and the final character is dropped. The rest is
		// read as comma-separated groups of four values.
		String spt=gi.e;
		spt=spt.substring(spt.indexOf("(")+1);
		spt=spt.substring(0,spt.length()-1);
		StringTokenizer st=new StringTokenizer(spt,",");

		//count the entries of four values each
		while(st.hasMoreTokens())
		{
			// A token count that is not a multiple of four makes nextToken throw
			// NoSuchElementException. Each complete group counts as one entry.
			trimSpaces(st.nextToken());
			trimSpaces(st.nextToken());
			trimSpaces(st.nextToken());
			trimSpaces(st.nextToken());
			containKnots++;
		}
		// The ten spare slots hold the end point's knot and the closing knotEnd after the listed
		// entries.
		maxKnotSize=containKnots+10;
		float []kt=new float[maxKnotSize];
		float []weight=new float[maxKnotSize];

		// The current point's knot and weight come from gi.c and gi.d, not from the text.
		knotStart=gi.c;
		kt[0]=gi.c;
		weight[0]=gi.d;

		// vec starts with the current point. Each group after the header adds one inner control
		// point, and the end point is added last.
		vec.add(p0);
		st=new StringTokenizer(spt,",");
		int page=0;
		while(st.hasMoreTokens())
		{
			xx=Float.parseFloat(trimSpaces(st.nextToken()));
			String es=trimSpaces(st.nextToken());
			// The header group holds knotEnd, the degree, and the relative-coordinate flags for x
			// and y. Every later group holds x, y, knot and weight.
			if(page==0)
			{
				degree=Integer.parseInt(es);
				knotEnd=xx;
			}
			else
			{
				// With a flag below 1, the coordinate is a fraction of the shape size. For
				// example, x=0.5 on a width of 120 becomes 60. The flags come from the header,
				// which is always read first.
				if(relaX<1)
				{
					xx=xx*width;
				}
				yy=Float.parseFloat(es);
				if(relaY<1)
				{
					yy=yy*height;
				}
				if(horiFlip==1)
				{
					xx=width-xx;
				}
				if(vertFlip==0)
				{
					yy=height-yy;
				}
				vec.add(new Point2D.Float(xx,yy));
			}
			es=trimSpaces(st.nextToken());
			if(page>0)
			{
				// Each inner point's knot and weight are stored at its own index in kt and weight.
				// This keeps them aligned with vec.
				kt[page]=Float.parseFloat(es);
			}
			else
			{
				relaX=Integer.parseInt(es);
			}

			es=trimSpaces(st.nextToken());
			if(page>0)
			{
				weight[page]=Float.parseFloat(es);
			}
			else
			{
				relaY=Integer.parseInt(es);
			}

			page++;

		}

		// The same density rule as drawSpline: the knot range yields at least about 50 samples.
		if((knotEnd-knotStart)>0&&density<100.0f/(knotEnd-knotStart))
		{
			density=100.0f/(knotEnd-knotStart);
		}
		float step=2.0f/density;

		// The end point's knot and weight come from gi.a and gi.b, followed by the closing
		// knotEnd.
		kt[page]=gi.a;
		weight[page]=gi.b;
		kt[page+1]=knotEnd;
		// knotCount is the number of control points: the current point, the listed points and the
		// end point.
		int knotCount=page+1;
		degree=Math.max(0,Math.min(degree,knotCount));
		if(kt.length<knotCount+degree+1)
		{
			kt=Arrays.copyOf(kt,knotCount+degree+1);
		}

		// Padding with knotEnd clamps the curve to its end. It also keeps b1 zero for the last
		// basis row, so Nip[knotCount] is never read.
		for(int i=knotCount+1;i<kt.length;i++)
		{
			kt[i]=knotEnd;   //Complement
		}

		float x=gi.x;
		if(horiFlip==1)
		{
			x=width-x;
		}
		float y=gi.y;
		if(vertFlip==0)
		{
			y=height-y;
		}

		//Get end point
		Point2D.Float pEnd=new Point2D.Float(x,y);

		// The end point is the last control point and the reference for the end head.
		vec.add(pEnd);

		float[][]Nip=new float[knotCount][degree+1];

		path.moveTo(p0.x,p0.y);

		for(int i=degree;i<knotCount;i++)
		{
			// A span shorter than one step is skipped without sampling. The following span starts
			// where it ends.
			if(kt[i]+step>kt[i+1]) continue;   //In case no data to be calculated

			for(float u=kt[i];u<=kt[i+1];u+=step)
			{
				if(u+step>kt[i+1])
				{
					u=kt[i+1];
				}
				for(int ii=0;ii<knotCount;ii++)
				{
					Nip[ii][0]=0;
				}

				Nip[i][0]=1;

				//Cox-de Boor recursion for the basis functions
				for(int k=1;k<=degree;k++)
				{
					float a1=0,b1=0;
					for(int ii=0;ii<knotCount;ii++)
					{
						a1=(kt[ii+k]-kt[ii]);
						b1=(kt[ii+k+1]-kt[ii+1]);
						Nip[ii][k]=0;
						if(java.lang.Math.abs(a1)>0.000001f)
						{
							Nip[ii][k]+=Nip[ii][k-1]*(u-kt[ii])/a1;
						}

						if(java.lang.Math.abs(b1)>0.000001f)
						{
							Nip[ii][k]+=Nip[ii+1][k-1]*(kt[ii+k+1]-u)/b1;
						}
					}
				}

				px=0;py=0;
				float sum=0;
				for(int ii=0;ii<knotCount;ii++)
				{
					Point2D.Float p=(Point2D.Float)vec.get(ii);
					// Each control point counts by its basis value times its weight. The division
					// below by the summed weighted basis makes the curve rational.
					px=px+Nip[ii][degree]*p.x*weight[ii];
					py=py+Nip[ii][degree]*p.y*weight[ii];
					sum+=Nip[ii][degree]*weight[ii];
				}

				// If every weighted basis value is zero, the unnormalised sum is used as it is
				// rather than dividing by zero.
				if(java.lang.Math.abs(sum)>0.00000001f)
				{
					px=px/sum;
					py=py/sum;
				}

				//Arrow Handle
				if(beginArr>0&&index==1&&i==degree&&beginArrFilled==0)
				{
					// As in drawSpline, the head's base is the first sample at least apt.x from
					// p0, with the tip at p0. Here a sample that is the span's last is never
					// dropped, and the first kept sample only moves the path.
					step=0.1f/density;
					if(p0.distance((double)px,(double)py)>=apt.x||u+step>kt[i+1])
					{
						if(beginArr==38)
						{
							aresult2=buildArrowFilled(beginArr,beginArrSize,linewidth,px,py,p0.x,p0.y,apath,apath1,transRatio);
						}
						else
						{
							aresult2=buildArrow(beginArr,beginArrSize,linewidth,px,py,p0.x,p0.y,apath,transRatio);
						}
						step=2.0f/density;
						beginArrFilled=1;
					}
					// Dropped samples are limited to those before the span's end, so a short first
					// span still leaves a point to start from.
					if(p0.distance((double)px,(double)py)<apt.y&&u+step<=kt[i+1])
					{
						continue;
					}
					// The first kept sample restarts the path, and the continue skips the lineTo
					// that would repeat the same point.
					if(beginArrReached==0)
					{
						beginArrReached=1;
						path.moveTo(px,py);
						continue;
					}
				}
				if(endArr>0&&i==knotCount-1)
				{
					if(pEnd.distance((double)px,(double)py)<=apt1.x*2.0f)
					{
						step=0.1f/density;
					}
					if(pEnd.distance((double)px,(double)py)<=apt1.x&&endArrFilled==0)
					{
						start_p=new Point2D.Float(px,py);
						endArrFilled=1;
					}
					if(u+step>kt[i+1]&&endArrFilled!=0)
					{
						if(endArr==38)
						{
							aresult3=buildArrowFilled(endArr,endArrSize,linewidth,start_p.x,start_p.y,px,py,endp,endp1,transRatio);
						}
						else
						{
							aresult3=buildArrow(endArr,endArrSize,linewidth,start_p.x,start_p.y,px,py,endp,transRatio);
						}
					}
					if(pEnd.distance((double)px,(double)py)<apt1.y)
					{
						continue;
					}
				}
				path.lineTo(px,py);
			}
		}
		if(aresult2!=null)
		{
			aresult.ifFill=aresult2.ifFill;
			aresult.endPoint=aresult2.endPoint;
		}
		if(aresult3!=null)
		{
			aresult1.ifFill=aresult3.ifFill;
			aresult1.endPoint=aresult3.endPoint;
		}
		return;
	}

	/**
	 * Builds an arrow head at one end of an arc and trims the arc so its stroke stops behind the
	 * head. With ifReversed true the tip is at the arc's end point, otherwise at its start. The
	 * head's shape comes from arrowOffset and buildArrow or buildArrowFilled.
	 */
	private GeneralPath buildArcArrow(int direction,int size,float linewidth,GeneralPath arrow1,Arc2D.Float arc2d,ArrowHandleResult arrowResult,boolean ifReversed,float transRatio)
	{
		GeneralPath path=new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		Point2D.Float offset=null;
		Point2D.Float pstart=new Point2D.Float();
		Point2D.Float pend=new Point2D.Float();
		Point2D.Float pcenter=new Point2D.Float();
		Point2D.Float parrow=new Point2D.Float();
		float angle1=(float)arc2d.getAngleStart();
		float angle2=angle1+(float)arc2d.getAngleExtent();
		float radia_x=(float)arc2d.getWidth()/2;
		float radia_y=(float)arc2d.getHeight()/2;
		float pi=(float)Math.PI;
		float angle=0;
		ArrowHandleResult ar;


		//compute offset
		offset=arrowOffset(direction,size,linewidth,transRatio);
		// arrowOffset gives a head length of zero only when there is no head, for example for code
		// 0. The method then returns null and leaves arc2d untouched.
		if(offset.x<=1e-11f) return null;

		pstart.x=(float)arc2d.getStartPoint().getX();
		pstart.y=(float)arc2d.getStartPoint().getY();
		pend.x=(float)arc2d.getEndPoint().getX();
		pend.y=(float)arc2d.getEndPoint().getY();
		pcenter.x=(float)arc2d.getCenterX();
		pcenter.y=(float)arc2d.getCenterY();

		// The head's base lies on the arc at a chord distance of offset.x from the tip end.
		angle=findArcAngle(arc2d,offset.x,transRatio,ifReversed);
		// Arc2D measures angles in degrees with y growing downwards. A point at angle θ is
		// therefore the centre plus (rx·cosθ, −ry·sinθ).
		parrow.x=pcenter.x+(float)(radia_x*Math.cos(angle*pi/180f));
		parrow.y=pcenter.y-(float)(radia_y*Math.sin(angle*pi/180f));

		//build arrow path and shorten the arc
		if(ifReversed)
		{
			// The tip is the arc's end point, and the head is built from the base point toward it.
			if(direction==38)
			{
				ar=buildArrowFilled(direction,size,linewidth,parrow.x,parrow.y,pend.x,pend.y,path,arrow1,transRatio);
			}
			else
				ar=buildArrow(direction,size,linewidth,parrow.x,parrow.y,pend.x,pend.y,path,transRatio);
			if(offset.y>=1e-9f)
			{
				// The extent is cut so the arc ends offset.y short of the tip. An offset.y of 0
				// leaves the arc at full length.
				arc2d.setAngleExtent(findArcAngle(arc2d,offset.y,transRatio,ifReversed)-angle1);
			}
		}
		else
		{
			if(direction==38)
			{
				// The tip is the arc's start point, so the base-to-tip direction runs against the
				// arc.
				ar=buildArrowFilled(direction,size,linewidth,parrow.x,parrow.y,pstart.x,pstart.y,path,arrow1,transRatio);
			}
			else
				ar=buildArrow(direction,size,linewidth,parrow.x,parrow.y,pstart.x,pstart.y,path,transRatio);
			if(offset.y>=1e-9f)
			{
				// Both the start and the extent are moved, so the arc begins offset.y away from
				// the tip and its far end stays in place.
				angle=findArcAngle(arc2d,offset.y,transRatio,ifReversed);
				arc2d.setAngleExtent(arc2d.getAngleExtent()-Math.abs(angle-arc2d.getAngleStart()));
				arc2d.setAngleStart(angle);
			}
		}

		// The caller's result object receives the head's fill flag and base point. The returned
		// path holds the head's outline.
		arrowResult.ifFill=ar.ifFill;
		arrowResult.endPoint=ar.endPoint;
		return path;
	}

	/**
	 * Returns the arc angle, in degrees, whose point lies at a chord distance offset from the tip
	 * end. The tip end is the arc's end with ifReversed and its start otherwise. The angle is
	 * found by bisection between the arc's start and end angles.
	 */
	private float findArcAngle(Arc2D.Float arc,float offset,float transRatio,boolean ifReversed)
	{
		Point2D.Float ptemp1=null;
		Point2D.Float pstart=new Point2D.Float();
		Point2D.Float pend=new Point2D.Float();
		Point2D.Float pcenter=new Point2D.Float();
		float angle1=(float)arc.getAngleStart();
		float angle2=angle1+(float)arc.getAngleExtent();
		float radia_x=(float)arc.getWidth()/2;
		float radia_y=(float)arc.getHeight()/2;
		float pi=(float)Math.PI;
		float angle=0;
		float a2=angle2,a1=angle1,accuracy=0.1f;

		pstart.x=(float)arc.getStartPoint().getX();
		pstart.y=(float)arc.getStartPoint().getY();
		pend.x=(float)arc.getEndPoint().getX();
		pend.y=(float)arc.getEndPoint().getY();
		pcenter.x=(float)arc.getCenterX();
		pcenter.y=(float)arc.getCenterY();

		if(ifReversed)
		{
			// ptemp1 aliases the opposite end of the arc and is moved by each bisection step. That
			// end is not otherwise used in this direction.
			angle=angle1;
			ptemp1=pstart;
			// If the whole arc is no longer than offset, the far end is returned and nothing is
			// searched.
			if(pend.distance(ptemp1)<=offset) return angle;
		}
		else
		{
			// In the forward case the search measures from the start point and begins at the arc's
			// end angle.
			angle=angle2;
			ptemp1=pend;
			if(pstart.distance(ptemp1)<=offset) return angle;
		}

		//bisect for the arc point lying at the given distance from the opposite end
		while(true)
		{
			// The search stops when the distance misses offset by less than 0.1 after scaling by
			// transRatio. Since transRatio maps local to device units, this is roughly a tenth of
			// a device unit.
			if(ifReversed)
			{
				if(!(Math.abs(pend.distance(ptemp1)-offset)*transRatio>=accuracy)) break;
			}
			else
			{
				if(!(Math.abs(pstart.distance(ptemp1)-offset)*transRatio>=accuracy)) break;
			}

			// Each step tests the middle angle of the remaining interval, so the interval halves
			// every pass.
			angle=(a1+a2)/2;
			ptemp1.x=pcenter.x+(float)(radia_x*Math.cos(angle*pi/180f));
			ptemp1.y=pcenter.y-(float)(radia_y*Math.sin(angle*pi/180f));

			if(ifReversed)
			{
				// The side kept depends on the direction. The interval always shrinks toward the
				// angle whose point is exactly offset away from the tip.
				if(pend.distance(ptemp1)>offset)
				{
					a1=angle;
				}
				else
				{
					a2=angle;
				}
			}
			else
			{
				if(pstart.distance(ptemp1)>offset)
				{
					a2=angle;
				}
				else
				{
					a1=angle;
				}
			}

			// A collapsed interval also ends the loop, so the search stops even if the precision
			// target cannot be reached.
			if(a2<=a1+0.0000001f) break;
		}


		return angle;
	}

	/**
	 * Draws the head selected by direction into arrow1, with its tip at (endx,endy) pointing away
	 * from (startx,starty). It returns in endPoint where the shaft should stop. endPoint is null
	 * for open heads, where the line runs to the tip. Sizes are in local units.
	 */
	private ArrowHandleResult buildArrow(int direction,int size,float linewidth,float startx,float starty,float endx,float endy,GeneralPath arrow1,float transRatio)
	{
		float x=4.0f;
		float y=4.0f;
		float x1=4.0f;
		float x2=8.0f;
		float y2=4.0f;
		float xx=0;
		float yy=0;
		float xxx=0;
		float xre=0;
		float yre=0;
		float xre1=0;
		float yre1=0;
		Point2D.Float pt=null;
		ArrowHandleResult ar=new ArrowHandleResult();

		// Base sizes of 4 grow with transRatio*scaleRatio/100 once that factor passes about 0.1.
		// For example, transRatio 100 and scaleRatio 1 give a factor of 1, so the sizes stay at 4.
		if(transRatio*scaleRatio/100.0f>0.100001f)
		{
			x*=transRatio*scaleRatio/100.0f;
			x1*=transRatio*scaleRatio/100.0f;
		}

		// The direction from start to end fixes the unit normal (xre,yre) and the unit direction
		// (xre1,yre1). Every vertex below is the tip minus a distance along the direction plus or
		// minus a distance along the normal.
		xx=endx-startx;
		yy=endy-starty;
		//unit normal of the shaft
		float nx=-1.0f*yy;
		float ny=xx;
		xxx=(float)Math.sqrt(nx*nx+ny*ny);
		xre=nx/xxx;
		yre=ny/xxx;

		//unit direction of the shaft
		xxx=(float)Math.sqrt(xx*xx+yy*yy);
		xre1=xx/xxx;
		yre1=yy/xxx;


		// Each case takes a base size, adjusts it with clampArrowPoint for size, and divides by
		// transRatio. A device-space size thus becomes local units, because the head is later
		// drawn through afftran.
		switch(direction)
		{
		case 0:
			break;
		case 1:
			// Open heads draw two barbs through the tip and end with a moveTo back to the tip. pt
			// stays null, so the line is drawn up to the tip.
			Point2D.Float pt_open=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt_open.x;
			y=pt_open.y;
			float xx_open=linewidth/2.0f+x/transRatio;
			float yy_open=linewidth/2.0f+y/transRatio;

			arrow1.moveTo(endx-xx_open*xre1+yy_open*xre,endy-xx_open*yre1+yy_open*yre);
			arrow1.lineTo(endx,endy);
			arrow1.lineTo(endx-xx_open*xre1-yy_open*xre,endy-xx_open*yre1-yy_open*yre);
			arrow1.moveTo(endx,endy);

			pt=null;break;
		case 2:
		case 15:
			// Worked example: size 2, line width 1, transRatio 1 give xx=yy=0.5+4=4.5. A tip at
			// (10,0) seen from (0,0) gets barbs at (5.5,±4.5), and the shaft stops at pt=(5.5,0).
			Point2D.Float pt_filled_arrow=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt_filled_arrow.x;
			y=pt_filled_arrow.y;
			float xx_filled_arrow=linewidth/2.0f+x/transRatio;
			float yy_filled_arrow=linewidth/2.0f+y/transRatio;

			arrow1.moveTo(endx,endy);
			arrow1.lineTo(endx-xx_filled_arrow*xre1+yy_filled_arrow*xre,endy-xx_filled_arrow*yre1+yy_filled_arrow*yre);
			arrow1.lineTo(endx-xx_filled_arrow*xre1-yy_filled_arrow*xre,endy-xx_filled_arrow*yre1-yy_filled_arrow*yre);
			arrow1.closePath();
			arrow1.moveTo(endx,endy);
			arrow1.lineTo(endx,endy);

			// pt is the middle of the triangle's back edge, so a line stopping there is covered by
			// the head.
			pt=new Point2D.Float(endx-xx_filled_arrow*xre1,endy-xx_filled_arrow*yre1);
			// Codes 15 to 21 repeat shapes of lower codes but report ifFill false. The caller then
			// draws only their outline.
			if(direction==15) ar.ifFill=false;
			break;
		case 3:
			x2=8.0f;

			if(transRatio*scaleRatio/100.0f>0.100001f)
			{
				x2*=transRatio*scaleRatio/100.0f;
			}

			Point2D.Float pt_line_arrow=clampArrowPoint(x2,x1,size,transRatio*scaleRatio/100.0f);
			x2=pt_line_arrow.x;
			y2=pt_line_arrow.y;
			float xx_line_arrow=linewidth/2.0f+x2/transRatio;
			float yy_line_arrow=linewidth/2.0f+y2/transRatio;

			arrow1.moveTo(endx-xx_line_arrow*xre1+yy_line_arrow*xre,endy-xx_line_arrow*yre1+yy_line_arrow*yre);
			arrow1.lineTo(endx,endy);
			arrow1.lineTo(endx-xx_line_arrow*xre1-yy_line_arrow*xre,endy-xx_line_arrow*yre1-yy_line_arrow*yre);
			arrow1.moveTo(endx,endy);

			pt=null;break;
		case 4:
		case 16:
			x2=8.0f;
			if(transRatio*scaleRatio/100.0f>0.100001f)
			{
				x2*=transRatio*scaleRatio/100.0f;
			}
			Point2D.Float pt_big_filled_arrow=clampArrowPoint(x2,x1,size,transRatio*scaleRatio/100.0f);
			x2=pt_big_filled_arrow.x;
			y2=pt_big_filled_arrow.y;
			float xx_big_filled_arrow=linewidth/2.0f+x2/transRatio;
			float yy_big_filled_arrow=linewidth/2.0f+y2/transRatio;

			arrow1.moveTo(endx,endy);
			arrow1.lineTo(endx-xx_big_filled_arrow*xre1+yy_big_filled_arrow*xre,endy-xx_big_filled_arrow*yre1+yy_big_filled_arrow*yre);
			arrow1.lineTo(endx-xx_big_filled_arrow*xre1-yy_big_filled_arrow*xre,endy-xx_big_filled_arrow*yre1-yy_big_filled_arrow*yre);
			arrow1.lineTo(endx,endy);

			pt=new Point2D.Float(endx-xx_big_filled_arrow*xre1,endy-xx_big_filled_arrow*yre1);
			if(direction==16) ar.ifFill=false;
			break;
		case 5:
		case 17:
			x2=8.0f;
			if(transRatio*scaleRatio/100.0f>0.100001f)
			{
				x2*=transRatio*scaleRatio/100.0f;
			}
			Point2D.Float pt_big_filled_arrow2=clampArrowPoint(x2,x1,size,transRatio*scaleRatio/100.0f);
			x2=pt_big_filled_arrow2.x;
			y2=pt_big_filled_arrow2.y;
			float xx_big_filled_arrow2=linewidth/2.0f+x2/transRatio;
			float yy_big_filled_arrow2=linewidth/2.0f+y2/transRatio;

			arrow1.moveTo(endx-xx_big_filled_arrow2*xre1+yy_big_filled_arrow2*xre,endy-xx_big_filled_arrow2*yre1+yy_big_filled_arrow2*yre);
			arrow1.lineTo(endx,endy);
			arrow1.lineTo(endx-xx_big_filled_arrow2*xre1-yy_big_filled_arrow2*xre,endy-xx_big_filled_arrow2*yre1-yy_big_filled_arrow2*yre);
			Point2D.Float pstart_big_filled_arrow2=new Point2D.Float(endx-xx_big_filled_arrow2*xre1-yy_big_filled_arrow2*xre,endy-xx_big_filled_arrow2*yre1-yy_big_filled_arrow2*yre);
			Point2D.Float middle1_big_filled_arrow2=new Point2D.Float(endx-xx_big_filled_arrow2*xre1+yy_big_filled_arrow2*xre,endy-xx_big_filled_arrow2*yre1+yy_big_filled_arrow2*yre);
			// The back of this head is a circular arc through both barbs, with a bulge of a
			// quarter of the head length. The orientation test chooses how the arc is appended so
			// the outline stays continuous.
			Arc2D.Float arc1=arcThroughPoints(pstart_big_filled_arrow2,middle1_big_filled_arrow2,(float)0-xx_big_filled_arrow2/4);
			if(pstart_big_filled_arrow2.distance(arc1.getStartPoint())<pstart_big_filled_arrow2.distance(arc1.getEndPoint()))
			{
				Util.appPath(arrow1,arc1.getPathIterator(null),false,arc1.getEndPoint().getX(),arc1.getEndPoint().getY());

			}
			else
			{
				Util.appPath(arrow1,arc1.getPathIterator(null),true,arc1.getEndPoint().getX(),arc1.getEndPoint().getY());
			}
			arrow1.closePath();

			// The shaft stops three quarters of the way back. This matches the 3/4 head length
			// that arrowOffset reports for codes 5 and 17.
			pt=new Point2D.Float(endx-xx_big_filled_arrow2*xre1*3/4,endy-xx_big_filled_arrow2*yre1*3/4);
			if(direction==17) ar.ifFill=false;
			break;
		case 6:
		case 18:
			x2=8.0f;
			if(transRatio*scaleRatio/100.0f>0.100001f)
			{
				x2*=transRatio*scaleRatio/100.0f;
			}
			Point2D.Float pt_big_filled_arrow3=clampArrowPoint(x2,x1,size,transRatio*scaleRatio/100.0f);
			x2=pt_big_filled_arrow3.x;
			y2=pt_big_filled_arrow3.y;
			float xx_big_filled_arrow3=linewidth/2.0f+x2/transRatio;
			float yy_big_filled_arrow3=linewidth/2.0f+y2/transRatio;

			arrow1.moveTo(endx-xx_big_filled_arrow3*xre1+yy_big_filled_arrow3*xre,endy-xx_big_filled_arrow3*yre1+yy_big_filled_arrow3*yre);
			arrow1.lineTo(endx,endy);
			arrow1.lineTo(endx-xx_big_filled_arrow3*xre1-yy_big_filled_arrow3*xre,endy-xx_big_filled_arrow3*yre1-yy_big_filled_arrow3*yre);
			Point2D.Float pstart_big_filled_arrow3=new Point2D.Float(endx-xx_big_filled_arrow3*xre1-yy_big_filled_arrow3*xre,endy-xx_big_filled_arrow3*yre1-yy_big_filled_arrow3*yre);
			Point2D.Float middle1_big_filled_arrow3=new Point2D.Float(endx-xx_big_filled_arrow3*xre1+yy_big_filled_arrow3*xre,endy-xx_big_filled_arrow3*yre1+yy_big_filled_arrow3*yre);
			Arc2D.Float arc1_big_filled_arrow3=arcThroughPoints(pstart_big_filled_arrow3,middle1_big_filled_arrow3,xx_big_filled_arrow3/4);
			if(pstart_big_filled_arrow3.distance(arc1_big_filled_arrow3.getStartPoint())<pstart_big_filled_arrow3.distance(arc1_big_filled_arrow3.getEndPoint()))
			{
				Util.appPath(arrow1,arc1_big_filled_arrow3.getPathIterator(null),false,arc1_big_filled_arrow3.getEndPoint().getX(),arc1_big_filled_arrow3.getEndPoint().getY());
			}
			else
			{
				Util.appPath(arrow1,arc1_big_filled_arrow3.getPathIterator(null),true,arc1_big_filled_arrow3.getEndPoint().getX(),arc1_big_filled_arrow3.getEndPoint().getY());
			}
			arrow1.closePath();

			pt=new Point2D.Float(endx-xx_big_filled_arrow3*xre1*5/4,endy-xx_big_filled_arrow3*yre1*5/4);

			if(direction==18) ar.ifFill=false;

			break;
		case 7:
			x2=8.0f;
			if(transRatio*scaleRatio/100.0f>0.100001f)
			{
				x2*=transRatio*scaleRatio/100.0f;
			}
			Point2D.Float pt_big_filled_arrow4=clampArrowPoint(x2,x1,size,transRatio*scaleRatio/100.0f);
			x2=pt_big_filled_arrow4.x;
			y2=pt_big_filled_arrow4.y;
			float xx_big_filled_arrow4=linewidth/2.0f+x2/transRatio;
			float yy_big_filled_arrow4=(linewidth/2.0f+y2/transRatio)*1.5f;

			arrow1.moveTo(endx-xx_big_filled_arrow4*xre1-yy_big_filled_arrow4*xre,endy-xx_big_filled_arrow4*yre1-yy_big_filled_arrow4*yre);

			Point2D.Float pstart_big_filled_arrow4=new Point2D.Float(endx-xx_big_filled_arrow4*xre1-yy_big_filled_arrow4*xre,endy-xx_big_filled_arrow4*yre1-yy_big_filled_arrow4*yre);
			Arc2D.Float arc1_big_filled_arrow4=arcThroughPoints(pstart_big_filled_arrow4,new Point2D.Float(endx,endy),xx_big_filled_arrow4/8);
			if(pstart_big_filled_arrow4.distance(arc1_big_filled_arrow4.getStartPoint())<pstart_big_filled_arrow4.distance(arc1_big_filled_arrow4.getEndPoint()))
			{
				Util.appPath(arrow1,arc1_big_filled_arrow4.getPathIterator(null),false,arc1_big_filled_arrow4.getEndPoint().getX(),arc1_big_filled_arrow4.getEndPoint().getY());
			}
			else
			{
				Util.appPath(arrow1,arc1_big_filled_arrow4.getPathIterator(null),true,arc1_big_filled_arrow4.getEndPoint().getX(),arc1_big_filled_arrow4.getEndPoint().getY());
			}

			Point2D.Float pt_big_filled_arrow4_2=new Point2D.Float(endx,endy);
			Arc2D.Float arc1_big_filled_arrow4_2=arcThroughPoints(pt_big_filled_arrow4_2,new Point2D.Float(endx-xx_big_filled_arrow4*xre1+yy_big_filled_arrow4*xre,endy-xx_big_filled_arrow4*yre1+yy_big_filled_arrow4*yre),xx_big_filled_arrow4/8);
			if(pt_big_filled_arrow4_2.distance(arc1_big_filled_arrow4_2.getStartPoint())<pt_big_filled_arrow4_2.distance(arc1_big_filled_arrow4_2.getEndPoint()))
			{
				Util.appPath(arrow1,arc1_big_filled_arrow4_2.getPathIterator(null),false,arc1_big_filled_arrow4_2.getEndPoint().getX(),arc1_big_filled_arrow4_2.getEndPoint().getY());
			}
			else
			{
				Util.appPath(arrow1,arc1_big_filled_arrow4_2.getPathIterator(null),true,arc1_big_filled_arrow4_2.getEndPoint().getX(),arc1_big_filled_arrow4_2.getEndPoint().getY());
			}
			arrow1.moveTo(endx,endy);

			pt=null;
			break;
		case 8:
		case 19:
			x2=8.0f;
			if(transRatio*scaleRatio/100.0f>0.100001f)
			{
				x2*=transRatio*scaleRatio/100.0f;
			}
			Point2D.Float pt_big_filled_arrow5=clampArrowPoint(x2,x1,size,transRatio*scaleRatio/100.0f);
			x2=pt_big_filled_arrow5.x;
			y2=pt_big_filled_arrow5.y;
			float xx_big_filled_arrow5=linewidth/2.0f+x2/transRatio;
			float yy_big_filled_arrow5=(linewidth/2.0f+y2/transRatio)*1.2f;

			arrow1.moveTo(endx-xx_big_filled_arrow5*xre1-yy_big_filled_arrow5*xre,endy-xx_big_filled_arrow5*yre1-yy_big_filled_arrow5*yre);

			Point2D.Float pstart_big_filled_arrow5=new Point2D.Float(endx-xx_big_filled_arrow5*xre1-yy_big_filled_arrow5*xre,endy-xx_big_filled_arrow5*yre1-yy_big_filled_arrow5*yre);
			Arc2D.Float arc1_big_filled_arrow5=arcThroughPoints(pstart_big_filled_arrow5,new Point2D.Float(endx,endy),xx_big_filled_arrow5/8);
			if(pstart_big_filled_arrow5.distance(arc1_big_filled_arrow5.getStartPoint())<pstart_big_filled_arrow5.distance(arc1_big_filled_arrow5.getEndPoint()))
			{
				Util.appPath(arrow1,arc1_big_filled_arrow5.getPathIterator(null),false,arc1_big_filled_arrow5.getEndPoint().getX(),arc1_big_filled_arrow5.getEndPoint().getY());
			}
			else
			{
				Util.appPath(arrow1,arc1_big_filled_arrow5.getPathIterator(null),true,arc1_big_filled_arrow5.getEndPoint().getX(),arc1_big_filled_arrow5.getEndPoint().getY());
			}

			Point2D.Float pt_big_filled_arrow5_2=new Point2D.Float(endx,endy);
			Arc2D.Float arc1_big_filled_arrow5_2=arcThroughPoints(pt_big_filled_arrow5_2,new Point2D.Float(endx-xx_big_filled_arrow5*xre1+yy_big_filled_arrow5*xre,endy-xx_big_filled_arrow5*yre1+yy_big_filled_arrow5*yre),xx_big_filled_arrow5/8);
			if(pt_big_filled_arrow5_2.distance(arc1_big_filled_arrow5_2.getStartPoint())<pt_big_filled_arrow5_2.distance(arc1_big_filled_arrow5_2.getEndPoint()))
			{
				Util.appPath(arrow1,arc1_big_filled_arrow5_2.getPathIterator(null),false,arc1_big_filled_arrow5_2.getEndPoint().getX(),arc1_big_filled_arrow5_2.getEndPoint().getY());
			}
			else
			{
				Util.appPath(arrow1,arc1_big_filled_arrow5_2.getPathIterator(null),true,arc1_big_filled_arrow5_2.getEndPoint().getX(),arc1_big_filled_arrow5_2.getEndPoint().getY());
			}

			Point2D.Float pt_big_filled_arrow5_3=new Point2D.Float(endx-xx_big_filled_arrow5*xre1+yy_big_filled_arrow5*xre,endy-xx_big_filled_arrow5*yre1+yy_big_filled_arrow5*yre);
			Arc2D.Float arc1_big_filled_arrow5_3=arcThroughPoints(pt_big_filled_arrow5_3,new Point2D.Float(endx-xx_big_filled_arrow5*xre1-yy_big_filled_arrow5*xre,endy-xx_big_filled_arrow5*yre1-yy_big_filled_arrow5*yre),xx_big_filled_arrow5/6);
			if(pt_big_filled_arrow5_3.distance(arc1_big_filled_arrow5_3.getStartPoint())<pt_big_filled_arrow5_3.distance(arc1_big_filled_arrow5_3.getEndPoint()))
			{
				Util.appPath(arrow1,arc1_big_filled_arrow5_3.getPathIterator(null),false,arc1_big_filled_arrow5_3.getEndPoint().getX(),arc1_big_filled_arrow5_3.getEndPoint().getY());
			}
			else
			{
				Util.appPath(arrow1,arc1_big_filled_arrow5_3.getPathIterator(null),true,arc1_big_filled_arrow5_3.getEndPoint().getX(),arc1_big_filled_arrow5_3.getEndPoint().getY());
			}
			arrow1.closePath();
			arrow1.moveTo(endx,endy);


			pt=new Point2D.Float(endx-xx_big_filled_arrow5*xre1*5/6,endy-xx_big_filled_arrow5*yre1*5/6);
			if(direction==19) ar.ifFill=false;

			break;
		case 9:
			Point2D.Float pt_line_arrow2=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt_line_arrow2.x;
			y=pt_line_arrow2.y;

			float xx_line_arrow2=linewidth/2.0f+x/transRatio;
			// Code 9 is a single stroke of equal reach along and across the shaft, crossing
			// through the tip.
			float yy_line_arrow2=xx_line_arrow2;

			arrow1.moveTo(endx-xx_line_arrow2*xre1+yy_line_arrow2*xre,endy-xx_line_arrow2*yre1+yy_line_arrow2*yre);
			arrow1.lineTo(endx+xx_line_arrow2*xre1-yy_line_arrow2*xre,endy+xx_line_arrow2*yre1-yy_line_arrow2*yre);

			arrow1.moveTo(endx,endy);
			pt=null;
			break;
		case 10:
		case 20:
			x=6.0f;
			if(transRatio*scaleRatio/100.0f>0.100001f)
			{
				x*=transRatio*scaleRatio/100.0f;
			}
			Point2D.Float pt_ellipse=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt_ellipse.x;
			y=pt_ellipse.y;

			// For the round and square heads, xx is the side or diameter. The shape is centred on
			// the tip, so the shaft stops half of xx before it.
			xx=linewidth/2.0f+x/transRatio;
			yy=xx;

			// A round head is centred on the tip, and its diameter depends on the base size 6, the
			// size setting and the line width.
			arrow1.append(new Ellipse2D.Float(endx-xx/2f,endy-yy/2f,xx,yy).getPathIterator(null),true);
			arrow1.closePath();

			pt=new Point2D.Float(endx-xx*xre1/2f,endy-xx*yre1/2f);
			if(direction==20) ar.ifFill=false;
			break;
		case 11:
		case 21:
			x=6.0f;
			if(transRatio*scaleRatio/100.0f>0.100001f)
			{
				x*=transRatio*scaleRatio/100.0f;
			}
			Point2D.Float pt_square=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt_square.x;
			y=pt_square.y;

			xx=linewidth/2.0f+x/transRatio;
			yy=xx;

			arrow1.append(new Rectangle2D.Float(endx-xx/2f,endy-yy/2f,xx,yy).getPathIterator(null),false);
			arrow1.closePath();

			pt=new Point2D.Float(endx-xx*xre1/2f,endy-xx*yre1/2f);
			if(direction==21) ar.ifFill=false;

			break;
		case 12:
			x=12.0f;
			if(transRatio*scaleRatio/100.0f>0.100001f)
			{
				x*=transRatio*scaleRatio/100.0f;
			}
			Point2D.Float pt_right_angle_open=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt_right_angle_open.x;
			y=pt_right_angle_open.y;

			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+y/transRatio;

			arrow1.moveTo(endx-xx*xre1+yy*xre,endy-xx*yre1+yy*yre);
			arrow1.lineTo(endx,endy);
			arrow1.lineTo(endx-xx*xre1-yy*xre,endy-xx*yre1-yy*yre);

			arrow1.moveTo(endx,endy);

			pt=null;
			break;
		case 13:
		case 14:
			x=12.0f;
			if(transRatio*scaleRatio/100.0f>0.100001f)
			{
				x*=transRatio*scaleRatio/100.0f;
			}
			Point2D.Float pt_right_angle_filled=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt_right_angle_filled.x;
			y=pt_right_angle_filled.y;

			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+y/transRatio;

			arrow1.moveTo(endx,endy);
			arrow1.lineTo(endx-xx*xre1+yy*xre,endy-xx*yre1+yy*yre);
			arrow1.lineTo(endx-xx*xre1-yy*xre,endy-xx*yre1-yy*yre);

			arrow1.closePath();

			pt=new Point2D.Float(endx-xx*xre1,endy-xx*yre1);
			if(direction==14) ar.ifFill=false;
			break;
		case 22:
			x2=8.0f;

			if(transRatio*scaleRatio/100.0f>0.1f)
			{
				x2*=transRatio*scaleRatio/100.0f;
			}
			Point2D.Float pt_spring=clampArrowPoint(x2,x1,size,transRatio*scaleRatio/100.0f);
			x2=pt_spring.x;
			y2=pt_spring.y;
			xx=linewidth/2.0f+x2/transRatio;
			yy=linewidth/2.0f+y2/transRatio;

			arrow1.moveTo(endx,endy);
			arrow1.lineTo(endx-xx*xre1+yy*xre,endy-xx*yre1+yy*yre);
			arrow1.lineTo(endx-xx*xre1*2,endy-xx*yre1*2);
			arrow1.lineTo(endx-xx*xre1-yy*xre,endy-xx*yre1-yy*yre);
			arrow1.lineTo(endx,endy);
			arrow1.closePath();

			pt=new Point2D.Float(endx-xx*xre1*2f,endy-xx*yre1*2f);
			ar.ifFill=false;

			break;
		case 23:
			x2=8.0f;

			if(transRatio*scaleRatio/100.0f>0.1f)
			{
				x2*=transRatio*scaleRatio/100.0f;
			}
			Point2D.Float pt_spring2=clampArrowPoint(x2,x1,size,transRatio*scaleRatio/100.0f);
			x2=pt_spring2.x;
			y2=pt_spring2.y;
			xx=linewidth/2.0f+x2/transRatio;
			yy=linewidth/2.0f+y2/transRatio;

			arrow1.moveTo(endx-xx*xre1-yy*xre,endy-xx*yre1-yy*yre);
			arrow1.lineTo(endx-xx*xre1/3f+yy*xre,endy-xx*yre1/3f+yy*yre);
			pt=null;
			ar.ifFill=false;
			break;
		case 24:
		case 25:
		case 26:
		case 31:
		case 32:
		case 33:
		case 35:
		case 36:
		case 37:
			// Base length for this group: 6 for codes 24 and 26, 10 for code 25 and for codes
			// above 26, plus twice the line width for codes 33 and 37.
			float all_size=0;
			if(direction>26)
			{
				if(direction==33||direction==37)
				{
					all_size=10.0f+linewidth*2.0f;
				}
				else
				{
					all_size=10.0f;
				}
			}
			else if(direction==25)
			{
				all_size=10.0f;
			}
			else
			{
				all_size=6.0f;
			}
			if(transRatio*scaleRatio/100.0f>0.1f)
			{
				all_size*=transRatio*scaleRatio/100.0f;
			}
			Point2D.Float radio=clampArrowPoint(all_size,x1,size,transRatio*scaleRatio/100.0f);

			x=radio.x;y=radio.y;
			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+y/transRatio;
			arrow1.moveTo(endx-xx*xre1-yy*xre,endy-xx*yre1-yy*yre);
			arrow1.lineTo(endx-xx*xre1+yy*xre,endy-xx*yre1+yy*yre);
			// Codes 25, 26, 32, 33, 36 and 37 add a second cross bar one line width plus
			// 4/transRatio further back. Codes 26, 33 and 37 add a third bar twice as far.
			if(direction>24&&direction!=31&&direction!=35)
			{
				arrow1.moveTo(endx-xre1*(xx+linewidth+4.0f/transRatio)-xre*yy,endy-yre1*(xx+linewidth+4.0f/transRatio)-yre*yy);
				arrow1.lineTo(endx-xre1*(xx+linewidth+4.0f/transRatio)+xre*yy,endy-yre1*(xx+linewidth+4.0f/transRatio)+yre*yy);
			}
			if(direction==26||direction==33||direction==37)
			{
				arrow1.moveTo(endx-xre1*(xx+linewidth*2.0f+8.0f/transRatio)-xre*yy,endy-yre1*(xx+linewidth*2.0f+8.0f/transRatio)-yre*yy);
				arrow1.lineTo(endx-xre1*(xx+linewidth*2.0f+8.0f/transRatio)+xre*yy,endy-yre1*(xx+linewidth*2.0f+8.0f/transRatio)+yre*yy);
			}
			// Codes above 26 also place a circle behind the bars, and the shaft stops at the
			// circle's far side. Codes up to 26 keep a null pt.
			if(direction>26)
			{
				float radio_bsize=6.0f;
				if(transRatio*scaleRatio/100.0f>0.1f)
				{
					radio_bsize*=transRatio*scaleRatio/100.0f;
				}
				Point2D.Float radio_b=clampArrowPoint(radio_bsize,y,size,transRatio*scaleRatio/100.0f);

				x=radio_b.x;y=radio_b.y;
				xx=linewidth/2.0f+x/transRatio;
				yy=xx;
				arrow1.moveTo(endx-xx*xre1,endy-xx*yre1);
				arrow1.append(new Ellipse2D.Float(endx-xx*xre1/2f-xx/2f,endy-xx*yre1/2f-yy/2f,xx,yy).getPathIterator(null),false);
				arrow1.closePath();
				pt=new Point2D.Float(endx-xx*xre1,endy-xx*yre1);
			}
			else
			{
				pt=null;
			}
			// In this group only codes 35, 36 and 37 report a fillable head.
			if(direction>33)
			{
				ar.ifFill=true;
			}
			else
				ar.ifFill=false;
			break;
		case 27:
			x=8.0f;
			if(transRatio*scaleRatio/100.0f>0.1f)
			{
				x*=transRatio*scaleRatio/100.0f;
			}
			Point2D.Float squire=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=squire.x;y=squire.y;

			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+y/transRatio;
			arrow1.moveTo(endx-xx*xre1,endy-xx*yre1);
			arrow1.lineTo(endx-yy*xre,endy-yy*yre);
			arrow1.moveTo(endx-xx*xre1,endy-xx*yre1);
			arrow1.lineTo(endx+yy*xre,endy+yy*yre);
			pt=null;
			ar.ifFill=false;
			break;
		case 28:
			x=8.0f;
			if(transRatio*scaleRatio/100.0f>0.1f)
			{
				x*=transRatio*scaleRatio/100.0f;
			}
			squire=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=squire.x;y=squire.y;

			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+y/transRatio;
			arrow1.moveTo(endx-xx*xre1,endy-xx*yre1);
			arrow1.lineTo(endx-yy*xre,endy-yy*yre);
			arrow1.moveTo(endx-xx*xre1,endy-xx*yre1);
			arrow1.lineTo(endx+yy*xre,endy+yy*yre);

			x=10.0f;
			if(transRatio*scaleRatio/100.0f>0.1f)
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			squire=clampArrowPoint(x,y,size,transRatio*scaleRatio/100.0f);
			x=squire.x;y=squire.y;

			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+y/transRatio;
			arrow1.moveTo(endx-xx*xre1-yy*xre,endy-xx*yre1-yy*yre);
			arrow1.lineTo(endx-xx*xre1+yy*xre,endy-xx*yre1+yy*yre);

			pt=null;
			ar.ifFill=false;
			break;
		case 29:
			x=6.0f;
			if(transRatio*scaleRatio/100.0f>0.1f)
			{
				x*=transRatio*scaleRatio/100.0f;
			}
			squire=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=squire.x;y=squire.y;

			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+y/transRatio;
			arrow1.moveTo(endx-xx*xre1,endy-xx*yre1);
			arrow1.lineTo(endx-yy*xre,endy-yy*yre);
			arrow1.moveTo(endx-xx*xre1,endy-xx*yre1);
			arrow1.lineTo(endx+yy*xre,endy+yy*yre);
			arrow1.moveTo(endx-xx*xre1,endy-xx*yre1);
			arrow1.lineTo(endx,endy);
			arrow1.moveTo(endx-xx*xre1,endy-xx*yre1);
			float xx_length=linewidth/2.0f+x/transRatio;
			float yy_length=xx;


			arrow1.append(new Ellipse2D.Float(endx-xx*xre1-xx_length*xre1/2f-xx_length/2f,endy-xx*yre1-xx_length*yre1/2f-yy_length/2f,xx_length,yy_length).getPathIterator(null),false);
			pt=new Point2D.Float(endx-xx*xre1-xx_length*xre1,endy-xx*yre1-xx_length*yre1);

			ar.ifFill=false;
			break;
		case 30:
			x=6.0f;
			if(transRatio*scaleRatio/100.0f>0.1f)
			{
				x*=transRatio*scaleRatio/100.0f;
			}
			squire=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=squire.x;y=squire.y;

			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+y/transRatio;
			arrow1.moveTo(endx-xx*xre1/2f-yy*xre,endy-xx*yre1/2f-yy*yre);
			arrow1.lineTo(endx-xx*xre1/2f+yy*xre,endy-xx*yre1/2f+yy*yre);
			arrow1.moveTo(endx-xx*xre1,endy-xx*yre1);
			arrow1.lineTo(endx,endy);
			arrow1.moveTo(endx-xx*xre1,endy-xx*yre1);
			xx_length=linewidth/2.0f+x/transRatio;
			yy_length=xx;
			arrow1.append(new Ellipse2D.Float(endx-xx*xre1-xx_length*xre1/2f-xx_length/2f,endy-xx*yre1-xx_length*yre1/2f-yy_length/2f,xx_length,yy_length).getPathIterator(null),false);
			pt=new Point2D.Float(endx-xx*xre1-xx_length*xre1,endy-xx*yre1-xx_length*yre1);

			ar.ifFill=false;
			break;
		case 34:
			x=8.0f;
			if(transRatio*scaleRatio/100.0f>0.1f)
			{
				x*=transRatio*scaleRatio/100.0f;
			}
			squire=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=squire.x;y=squire.y;

			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+y/transRatio;
			float xx_head=linewidth/2.0f+x/transRatio;

			float xxx_begin=endx+2.0f/transRatio*xre1;
			float yyy_begin=endy+2.0f/transRatio*yre1;
			arrow1.moveTo(xxx_begin-xre1*xx_head,yyy_begin-yre1*xx_head);
			arrow1.lineTo(xxx_begin-xre1*xx-xre1*xx_head+xre*yy,yyy_begin-yre1*xx-yre1*xx_head+yre*yy);
			arrow1.lineTo(xxx_begin-xre1*xx_head-xre1*xx*2.0f,yyy_begin-yre1*xx_head-yre1*xx*2.0f);
			arrow1.lineTo(xxx_begin-xre1*xx-xre1*xx_head-xre*yy,yyy_begin-yre1*xx-yre1*xx_head-yre*yy);
			arrow1.lineTo(xxx_begin-xre1*xx_head,yyy_begin-yre1*xx_head);

			float circle_size=6.0f;
			if(transRatio*scaleRatio/100.0f>0.100001f)
			{
				circle_size*=transRatio*scaleRatio/100.0f;
			}
			squire=clampArrowPoint(circle_size,y,size,transRatio*scaleRatio/100.0f);
			float circle_d=linewidth/2.0f+squire.x/transRatio;
			float centpx=xxx_begin-2.0f/transRatio*xre1;
			float centpy=yyy_begin-2.0f/transRatio*yre1;
			arrow1.moveTo(centpx-xre1*circle_d,centpy-yre1*circle_d);
			arrow1.append(new Ellipse2D.Float(centpx-xre1*circle_d/2f-circle_d/2f,centpy-yre1*circle_d/2f-circle_d/2f,circle_d,circle_d).getPathIterator(null),false);
			arrow1.moveTo(centpx-xre1*circle_d,centpy-yre1*circle_d);

			pt=new Point2D.Float(centpx-xre1*xx*2f-xre1*circle_d,centpy-yre1*xx*2f-yre1*circle_d);
			ar.ifFill=false;

			break;
		case 39:
		case 40:
			x=8.0f;
			if(transRatio*scaleRatio/100.0f>0.1f)
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			squire=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=squire.x;y=squire.y;
			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+y/transRatio;

			arrow1.moveTo(endx,endy);
			arrow1.lineTo(endx-xx*xre1+yy*xre,endy-xx*yre1+yy*yre);
			arrow1.lineTo(endx-xx*xre1-yy*xre,endy-xx*yre1-yy*yre);
			arrow1.lineTo(endx,endy);

			arrow1.moveTo(endx-xx*xre1,endy-xx*yre1);
			arrow1.lineTo(endx-xx*xre1*2+yy*xre,endy-xx*yre1*2+yy*yre);
			arrow1.lineTo(endx-xx*xre1*2-yy*xre,endy-xx*yre1*2-yy*yre);
			arrow1.lineTo(endx-xx*xre1,endy-xx*yre1);

			pt=new Point2D.Float(endx-xx*xre1*2f,endy-xx*yre1*2f);
			if(direction==39) ar.ifFill=true;
			else
				ar.ifFill=false;
			break;
		case 41:
		case 42:
			x=6.0f;
			if(transRatio*scaleRatio/100.0f>0.1f)
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			squire=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=squire.x;y=squire.y;

			xx=linewidth/2.0f+x/transRatio;
			yy=xx;

			arrow1.append(new Ellipse2D.Float(endx-xx*xre1/2f-xx/2f,endy-yy*yre1/2f-yy/2f,xx,yy).getPathIterator(null),true);
			arrow1.closePath();

			pt=new Point2D.Float(endx-xx*xre1,endy-yy*yre1);
			if(direction==41) ar.ifFill=false;
			else
				ar.ifFill=true;
			break;
		case 43:
		case 44:
		case 45:
			x=8.0f;
			if(transRatio*scaleRatio/100.0f>0.1f)
			{
				x*=transRatio*scaleRatio/100.0f;
			}
			squire=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=squire.x;y=squire.y;

			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+y/transRatio;

			arrow1.moveTo(endx-xx*xre1+yy*xre,endy-xx*yre1+yy*yre);
			arrow1.lineTo(endx,endy);
			arrow1.lineTo(endx-xx*xre1-yy*xre,endy-xx*yre1-yy*yre);
			arrow1.moveTo(endx,endy);

			if(direction==44)
			{
				arrow1.moveTo(endx-xx*xre1*1.5f+yy*xre,endy-xx*yre1*1.5f+yy*yre);
				arrow1.lineTo(endx-xx*xre1*1.5f-yy*xre,endy-xx*yre1*1.5f-yy*yre);
			}
			else
			{
				arrow1.moveTo(endx-xx*xre1*2f+yy*xre,endy-xx*yre1*2f+yy*yre);
				arrow1.lineTo(endx-xx*xre1,endy-xx*yre1);
				arrow1.lineTo(endx-xx*xre1*2f-yy*xre,endy-xx*yre1*2f-yy*yre);
				arrow1.moveTo(endx-xx*xre1,endy-xx*yre1);
			}
			if(direction==45)
			{
				arrow1.moveTo(endx-xx*xre1*2.5f+yy*xre,endy-xx*yre1*2.5f+yy*yre);
				arrow1.lineTo(endx-xx*xre1*2.5f-yy*xre,endy-xx*yre1*2.5f-yy*yre);
			}

			pt=null;
			break;
		// Unknown codes draw a closed triangle using the unadjusted base sizes, and the shaft
		// stops at its back edge.
		default:
			float xx_def=linewidth/2.0f+x/transRatio;
			float yy_def=linewidth/2.0f+x1/transRatio;
			arrow1.moveTo(endx,endy);
			arrow1.lineTo(endx-xx_def*xre1+yy_def*xre,endy-xx_def*yre1+yy_def*yre);
			arrow1.lineTo(endx-xx_def*xre1-yy_def*xre,endy-xx_def*yre1-yy_def*yre);
			arrow1.closePath();
			pt=new Point2D.Float(endx-xx_def*xre1,endy-xx_def*yre1);
		}

		// A head without a base point is never reported as fillable, whatever its case set.
		if(pt==null) ar.ifFill=false;
		ar.endPoint=pt;
		return ar;
	}

	/**
	 * Builds the head for code 38 in two parts: a diamond outline in arrow1 and a circle in
	 * arrowfill. For any other code both paths stay empty and endPoint is null.
	 */
	private ArrowHandleResult buildArrowFilled(int direction,int size,float linewidth,float startx,float starty,float endx,float endy,GeneralPath arrow1,GeneralPath arrowfill,float transRatio)
	{
		float x=0;
		float y=0;
		float x1=4.0f;
		float x2=8.0f;
		float xx=0;
		float yy=0;
		float xxx=0;
		float xre=0;
		float yre=0;
		float xre1=0;
		float yre1=0;
		Point2D.Float pt=null;
		ArrowHandleResult ar=new ArrowHandleResult();

		// Only the cross size x1 is scaled here. The head length is scaled inside the case.
		if(transRatio*scaleRatio/100.0f>0.1f)
		{
			x1*=transRatio*scaleRatio/100.0f;
		}

		// Dividing by the squared length does not change the directions derived below. The normal
		// is built by setting one component to 1 and solving for the other, which avoids dividing
		// by a near-zero component.
		float lensq=(startx-endx)*(startx-endx)+(starty-endy)*(starty-endy);
		xx=(endx-startx)/lensq;
		yy=(endy-starty)/lensq;
		// The larger of the two components is used as the divisor. For example, for a direction of
		// (3,1) the normal starts as (-1/3,1) before it is normalised.
		if(java.lang.Math.abs(xx)>java.lang.Math.abs(yy))
		{
			yre=1.0f;
			xre=-1.0f*yy/xx;
		}
		else
		{
			xre=1.0f;
			yre=-1.0f*xx/yy;
		}
		xxx=(float)java.lang.Math.sqrt(xre*xre+yre*yre);
		xre=xre/xxx;
		yre=yre/xxx;

		xxx=(float)java.lang.Math.sqrt(xx*xx+yy*yy);
		xre1=xx/xxx;
		yre1=yy/xxx;


		switch (direction)
		{
		case 38:  //Filled double arrow
			x2=8.0f;
			if(transRatio*scaleRatio/100.0f>0.1f)
			{
				x2*=transRatio*scaleRatio/100.0f;
			}
			// The diamond's length and width come from base sizes of 8 and 4, adjusted by size.
			// Its front starts 2/transRatio beyond the tip.
			Point2D.Float squire=clampArrowPoint(x2,x1,size,transRatio*scaleRatio/100.0f);
			x=squire.x;y=squire.y;
			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+y/transRatio;
			float xx_head=linewidth/2.0f+x/transRatio;

			float xxx_begin=endx+2.0f/transRatio*xre1;
			float yyy_begin=endy+2.0f/transRatio*yre1;
			arrow1.moveTo(xxx_begin-xre1*xx_head,yyy_begin-yre1*xx_head);
			arrow1.lineTo(xxx_begin-xre1*xx-xre1*xx_head+xre*yy,yyy_begin-yre1*xx-yre1*xx_head+yre*yy);
			arrow1.lineTo(xxx_begin-xre1*xx_head-xre1*xx*2.0f,yyy_begin-yre1*xx_head-yre1*xx*2.0f);
			arrow1.lineTo(xxx_begin-xre1*xx-xre1*xx_head-xre*yy,yyy_begin-yre1*xx-yre1*xx_head-yre*yy);
			arrow1.lineTo(xxx_begin-xre1*xx_head,yyy_begin-yre1*xx_head);

			float circle_size=6.0f;
			if(transRatio*scaleRatio/100.0f>0.100001f)
			{
				circle_size*=transRatio*scaleRatio/100.0f;
			}
			squire=clampArrowPoint(circle_size,y,size,transRatio*scaleRatio/100.0f);
			float circle_d=linewidth/2.0f+squire.x/transRatio;
			float centpx=xxx_begin-2.0f/transRatio*xre1;
			float centpy=yyy_begin-2.0f/transRatio*yre1;
			// The circle sits at the tip, and its diameter comes from a base size of 6. draw adds
			// this path to shapes and strokes the diamond.
			arrowfill.moveTo(centpx-xre1*circle_d,centpy-yre1*circle_d);
			arrowfill.append(new Ellipse2D.Float(centpx-xre1*circle_d/2f-circle_d/2f,centpy-yre1*circle_d/2f-circle_d/2f,circle_d,circle_d).getPathIterator(null),false);
			arrowfill.moveTo(centpx-xre1*circle_d,centpy-yre1*circle_d);

			// The shaft stops behind both the diamond and the circle.
			pt=new Point2D.Float(centpx-xre1*xx*2f-xre1*circle_d,centpy-yre1*xx*2f-yre1*circle_d);
			ar.ifFill=false;

			break;
			// Other codes fall through with no geometry and a null endPoint.
			default:
				break;
		}

		ar.endPoint=pt;
		return ar;
	}

	/**
	 * Places a master shape as the head. Code 1 takes the line style's begin shape name, and any
	 * other value takes the end shape name. The shape is looked up by name on the document's
	 * master page. When found, the shape object itself is moved to the tip and turned to the
	 * line's angle. A CustomedArrowDef goes into shapes and the shape's end point becomes the
	 * shaft's stop.
	 */
	private ArrowHandleResult buildShapeArrow(int direction, int size, float linewidth ,float startx,float starty,float endx,float endy,Vector shapes,StyleEntry entry,VisioDoc visioDoc)
	{

		String shapeArrow = null;
		VisioShape shape = null;
		ArrowHandleResult ar = new ArrowHandleResult();

		// direction here only tells begin from end. It is not an arrow code.
		if (direction == 1)
			shapeArrow = entry.getTheLineStyle().getBeginArrowUse();
		else
			shapeArrow = entry.getTheLineStyle().getEndArrowUse();
		if (null!=shapeArrow)
			shape = visioDoc.getMasterPage().getShapebyName(shapeArrow);
		// If the name is missing or no master shape has it, the result keeps a null endPoint, and
		// the caller draws the line to the tip.
		if (shape != null) {
			float angle = Util.getAngletoX(startx,starty,endx,endy);
			shape.setPinX(endx);
			shape.setPinY(endy);
			shape.setAngle(angle);
			ar.endPoint = shape.getEndPoint();
			shapes.add(new CustomedArrowDef(startx,starty,endx,endy,direction==1?true:false));
		}

		return ar;
	}

	/**
	 * Returns two lengths for a head, in local units: x is the distance from the tip to the head's
	 * base, and y is how much line to hide near the tip. An open head has a y of 0. The base sizes
	 * and size adjustments mirror buildArrow, so curves cut exactly where the head begins.
	 */
	private java.awt.geom.Point2D.Float arrowOffset(int direction,int size,float linewidth,float transRatio)
	{
		float x=4.0f;
		float y=4.0f;
		float x1=4.0f;
		float x2=8.0f;
		float xx=0;
		float yy=0;
		java.awt.geom.Point2D.Float offset=new Point2D.Float();

		// This scaling threshold is 0.1, slightly below buildArrow's 0.100001, so the two differ
		// only when the factor lies between them.
		if(transRatio*scaleRatio/100.0f>0.1f)
		{
			x*=transRatio*scaleRatio/100.0f;
			x1*=transRatio*scaleRatio/100.0f;
		}

		switch (direction)
		{
		// Code 0 returns (0,0). buildArcArrow treats a head length of zero as "no head".
		case 0:
			break;
		case 1:
			Point2D.Float pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			// For open heads the line runs to the tip, so nothing is hidden.
			offset.x=linewidth/2.0f+x/transRatio;offset.y=0;
			break;
		case 2:
		case 15:
			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+x/transRatio;

			// For a filled triangle, the hidden part equals the head length. With line width 1 and
			// transRatio 1 both are 4.5, matching buildArrow's xx.
			offset.x=xx;
			offset.y=yy;
			break;
		case 3:
			x=8.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}
			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f );
			x=pt1.x;y=pt1.y;
			offset.x=linewidth/2.0f+x/transRatio;
			offset.y=0;
			break;
		case 4:
		case 16:
			x=8.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;yy=linewidth/2.0f+x/transRatio;

			offset.x=xx;
			offset.y=yy;
			break;
		case 5:
		case 17:
			x=8.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;
			offset.x=xx*3.0f/4.0f;
			offset.y=xx*3.0f/4.0f;
			break;
		case 6:
		case 18:
			x=8.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;
			offset.x=xx*5.0f/4.0f;
			offset.y=xx*5.0f/4.0f;
			break;
		case 7:
			x=8.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;
			offset.x=xx;
			offset.y=0;
			break;
		case 8:
		case 19:
			x=8.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;
			offset.x=xx*5.0f/6.0f;
			offset.y=xx*5.0f/6.0f;
			break;
		case 9:
			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;
			yy=0;

			offset.x=xx;offset.y=yy;
			break;
		case 10:
		case 11:
		case 20:
		case 21:
			x=6.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;yy=xx;

			offset.x=xx/2;
			offset.y=xx/2;
			break;
		case 12:
			x=12.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+x/transRatio;

			offset.x=xx;offset.y=0;
			break;
		case 13:
		case 14:
			x=12.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+x/transRatio;

			offset.x=xx;offset.y=yy;
			break;
		case 22:
			x=8.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;yy=linewidth/2.0f+x/transRatio;

			offset.x=xx*2;
			offset.y=yy*2;
			break;
		case 23:
			// A base size of 0 is raised to 3 by clampArrowPoint, so code 23 still reports a head
			// length of at least 3/transRatio plus half the line width.
			x=0;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;yy=linewidth/2.0f+x/transRatio;

			offset.x=xx;
			offset.y=0;
			break;
		case 24:
		case 25:
		case 26:
		case 31:
		case 32:
		case 33:
		case 35:
		case 36:
		case 37:
			float all_size;
			if(direction>26)
			{
				if(direction==33||direction==37)
				{
					all_size=10.0f+linewidth*2.0f;
				}
				else
				{
					all_size=10.0f;
				}
			}
			else if(direction==25)
			{
				all_size=10.0f;
			}
			else
			{
				all_size=6.0f;
			}
			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				all_size*=transRatio*scaleRatio/100.0f;
			}
			Point2D.Float radio=clampArrowPoint(all_size,x1,size,transRatio*scaleRatio/100.0f);

			x=radio.x;y=radio.y;
			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+y/transRatio;

			// The reach grows with each extra cross bar, in the same steps as the bars drawn by
			// buildArrow.
			offset.x=xx;
			offset.y=0.0f;
			if(direction>24&&direction!=31&&direction!=35)
			{
				offset.x=xx+linewidth+4.0f/transRatio;
				offset.y=0.0f;
			}
			if(direction==26||direction==33||direction==37)
			{
				offset.x=xx+(linewidth+4.0f/transRatio)*2.0f;
				offset.y=0.0f;
			}
			// For codes with a circle, the hidden length comes from a base size of 8. buildArrow
			// uses 6 for the circle itself.
			if(direction>26)
			{
				float radio_bsize=8.0f;
				if(transRatio*scaleRatio/100.0f>0.1f )
				{
					radio_bsize*=transRatio*scaleRatio/100.0f;
				}

				offset.y=linewidth/2.0f+radio_bsize/transRatio;
			}
			break;
		case 27:
			 x=8.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			offset.x=linewidth/2.0f+x/transRatio;
			offset.y=0.0f;
			break;
		case 28:
			x=8.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			offset.x=linewidth/2.0f+x/transRatio;
			offset.y=0.0f;
			break;
		case 29:
			x=6.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+x/transRatio;

			offset.x=xx+yy;
			offset.y=xx+yy;
			break;
		case 30:
			x=6.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;
			yy=linewidth/2.0f+x/transRatio;

			offset.x=xx+yy;
			offset.y=xx+yy;
			break;
		case 34:
		case 38:
			x=8.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;

			x2=8.0f;
			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x2*=transRatio*scaleRatio/100.0f;
			}

			yy=linewidth/2.0f+x2/transRatio;

			// Codes 34 and 38 report twice the diamond length plus the circle size for both
			// values.
			offset.x=xx*2+yy;
			offset.y=xx*2+yy;
			break;
		case 39:
		case 40:
			x=8.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;
			offset.x=xx*2;
			offset.y=xx*2;
			break;
		case 41:
		case 42:
			x=6.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;yy=xx;

			offset.x=xx;offset.y=yy;
			break;
		case 43:
		case 44:
		case 45:
			x=8.0f;

			if(transRatio*scaleRatio/100.0f>0.1f )
			{
				x*=transRatio*scaleRatio/100.0f;
			}

			pt1=clampArrowPoint(x,x1,size,transRatio*scaleRatio/100.0f);
			x=pt1.x;y=pt1.y;
			xx=linewidth/2.0f+x/transRatio;
			offset.x=xx;
			offset.y=0;
			// The reach depends on how many barbs are stacked. Code 44 gives 1.5 head lengths,
			// code 45 gives 2.5, and code 43 gives 2.
			offset.x=(direction==44?xx*1.5f:xx*2.0f);
			offset.x=(direction==45?xx*2.5f:offset.x);
			break;
		default:
			// Unknown codes report the head length of a small triangle and hide nothing.
			offset.x=linewidth/2.0f+x/transRatio;
			offset.y=0;
		}

		return offset;
	}

	/**
	 * Adjusts a head's length x and width y for the size setting, scaled by the view factor
	 * transRatio, which is floored at 0.1. Sizes 0 and 1 shrink, 2 keeps, 3 and 4 grow, and 5 and
	 * 6 multiply by 3 and 6. Both results are at least 3. For example, x=4 with size 0 and factor
	 * 0.01 becomes 4-0.4=3.6.
	 */
	private Point2D.Float clampArrowPoint(float x, float y, int size,float transRatio)
	{
		// Factors below 0.1 are raised to 0.1, so the small sizes always change the values at
		// least a little.
		if(transRatio<0.1f)
		{
			transRatio=0.1f;
		}
		// Sizes outside 0 to 6 leave both values unchanged.
		switch(size)
		{
			case 0:
				x=x-4.f*transRatio;
				y=y-2.f*transRatio;
				break;
			case 1:
				x=x-2.f*transRatio;
				y=y-1.f*transRatio;
				break;
			case 2:
				break;
			case 3:
				x=x+2.f*transRatio;
				y=y+1.f*transRatio;
				break;
			case 4:
				x=x+4.f*transRatio;
				y=y+2.f*transRatio;
				break;
			case 5:
				x=x*3.f;
				y=y*3.f;
				break;
			case 6:
				x=x*6.f;
				y=y*6.f;
				break;
		}

		// The floor of 3 keeps every head visible, however small the factor or size.
		if(x<3.0f) x=3.0f;
		if(y<3.0f) y=3.0f;

		return new Point2D.Float(x,y);
	}

	/**
	 * Fits an ellipse centred on p1 that passes through p2 and p3. It searches whole-degree
	 * rotations for one where both points lie on the ellipse's axes, solves for the squared
	 * semi-axes, and returns the ellipse rotated and moved to p1. It returns null when either
	 * squared semi-axis is not positive.
	 */
	private Shape computeEllipse (java.awt.geom.Point2D.Float p1, java.awt.geom.Point2D.Float p2, java.awt.geom.Point2D.Float p3)
	{
		Ellipse2D.Float ellipse=null;
		double angle=0;
		//search the rotation that puts both points on the ellipse axes
		for(int i=0;i<180;i++)
		{
			// Only whole degrees from 0 to 179 are tried. If none fits, the search ends at 179
			// degrees and the solve below runs with that angle.
			angle=Math.PI*i/180.0;
			float p2ax=0,p2ay=0,p3ax=0,p3ay=0;
			p2ax=(float)((p2.x-p1.x)*Math.cos(angle)+(p2.y-p1.y)*Math.sin(angle));
			p2ay=(float)((p2.y-p1.y)*Math.cos(angle)-(p2.x-p1.x)*Math.sin(angle));
			p3ax=(float)((p3.x-p1.x)*Math.cos(angle)+(p3.y-p1.y)*Math.sin(angle));
			p3ay=(float)((p3.y-p1.y)*Math.cos(angle)-(p3.x-p1.x)*Math.sin(angle));

			float sabX=p2ax*p2ax;
			float sabY=p2ay*p2ay;
			float sacX=p3ax*p3ax;
			float sacY=p3ay*p3ay;

			// x²y²/(x²+y²) is small only when one coordinate is near zero. So the test passes when
			// each point lies on one of the rotated axes.
			if(sabX*sabY/(sabX+sabY)<0.000001f&&sacX*sacY/(sacX+sacY)<0.000001f)
			{
				break;
			}
		}
		float p2ax=0,p2ay=0,p3ax=0,p3ay=0;
		p2ax=(float)((p2.x-p1.x)*Math.cos(angle)+(p2.y-p1.y)*Math.sin(angle));
		p2ay=(float)((p2.y-p1.y)*Math.cos(angle)-(p2.x-p1.x)*Math.sin(angle));
		p3ax=(float)((p3.x-p1.x)*Math.cos(angle)+(p3.y-p1.y)*Math.sin(angle));
		p3ay=(float)((p3.y-p1.y)*Math.cos(angle)-(p3.x-p1.x)*Math.sin(angle));

		float sabX=p2ax*p2ax;
		float sabY=p2ay*p2ay;
		float sacX=p3ax*p3ax;
		float sacY=p3ay*p3ay;
		float b2=0,a2=0;
		float a=0;
		float b=0;

		// The two points give two equations x²/a²+y²/b²=1. Whichever pair of differences is larger
		// is used to solve first, to keep the divisor away from zero.
		if(java.lang.Math.abs(sacX-sabX)>java.lang.Math.abs( sacY-sabY))
		{
			b2=(sacX*sabY-sabX*sacY)/(sacX-sabX);
			if(java.lang.Math.abs(1-sabY/b2)>java.lang.Math.abs(1-sacY/b2))
			{
				a2=sabX/(1-sabY/b2);
			}
			else
			{
				a2=sacX/(1-sacY/b2);
			}
		}
		else
		{
			a2=(sabX*sacY-sacX*sabY)/(sacY-sabY);
			if(java.lang.Math.abs(1-sabX/a2)>java.lang.Math.abs(1-sacX/a2))
			{
				b2=sabY/(1-sabX/a2);
			}
			else
			{
				b2=sacY/(1-sacX/a2);
			}
		}

		// For example, p1=(0,0), p2=(4,0), p3=(0,2) match at angle 0 and give a²=16 and b²=4. The
		// ellipse frame is then (-4,-2,8,4) before the move.
		if(b2<=0||a2<=0) return null;

		a=(float)java.lang.Math.sqrt(a2);
		b=(float)java.lang.Math.sqrt(b2);


		// The ellipse is built around the origin so that the transform below places its centre on
		// p1.
		ellipse=new Ellipse2D.Float(-a,-b,a*2,b*2);
		if (ellipse == null)
			return null;

		GeneralPath path = new GeneralPath(ellipse);

		AffineTransform afftran=new AffineTransform();
		// Translating after rotating turns the ellipse about its own centre before moving it to
		// p1.
		afftran.translate(p1.x,p1.y);
		afftran.rotate(angle);
		path.transform(afftran);

		return path;
	}

	/**
	 * Builds a circular arc between pa and pb whose height over the chord is |c|. The arc starts
	 * at pa when c is positive; otherwise it starts at pb. Angles come from angleOf, and the
	 * extent is always positive.
	 */
	private Arc2D.Float arcThroughPoints(java.awt.geom.Point2D.Float pa,java.awt.geom.Point2D.Float pb,float c)
	{
		Arc2D.Float arc1=new Arc2D.Float(Arc2D.OPEN);
		boolean ifCounterClock=true;
		double Ax=pa.getX();
		double Ay=pa.getY();
		double Bx=pb.getX();
		double By=pb.getY();

		double ABx=Ax+Bx;
		double ABy=Ay+By;
		double Asquare_X=Ax*Ax;
		double Asquare_Y=Ay*Ay;
		double Bsquare_X=Bx*Bx;
		double Bsquare_Y=By*By;
		double ABsquare_X=ABx*ABx;
		double ABsquare_Y=ABy*ABy;
		double csquare=c*c;
		// The sign of c only selects the sweep direction, and |c| gives the height.
		if(c<=0) ifCounterClock=false;

		//c is the sagitta; r is the radius of the circle through both points
		float d=java.lang.Math.abs(c);
		// The numerator reduces to half the squared chord plus 2c², so r=(L²/4+c²)/(2|c|). For
		// example, pa=(0,0), pb=(4,0), c=1 give r=2.5. The formula divides by |c|, so c must not
		// be 0.
		double r=(Asquare_X+Asquare_Y+Bsquare_X+Bsquare_Y+2*csquare-ABsquare_X/2-ABsquare_Y/2)/(4*d);
		double Cx=(Ax+Bx)/2;
		double Cy=(Ay+By)/2;
		double bx,by;
		// The offset of the centre uses the normal's components in swapped order, (yn,xn). That
		// vector is perpendicular to pa–pb, so the centre lies on the chord's perpendicular
		// bisector, r−d from the midpoint.
		if(java.lang.Math.abs(Ax-Bx)>java.lang.Math.abs(Ay-By))
		{
			bx=1;
			by=-1*(Ay-By)/(Ax-Bx);
		}
		else
		{
			by=1;
			bx=-1*(Ax-Bx)/(Ay-By);
		}
		double b=(float)java.lang.Math.sqrt(bx*bx+by*by);
		double yn=by/b;
		double xn=bx/b;
		double Ox=Cx+yn*(r-d);
		double Oy=Cy+xn*(r-d);
		double ktemp1,ktemp2,a,ar,sa;

		arc1.setFrame(Ox-r,Oy-r,2*r,2*r);
		ktemp1=(pa.getX()-Ox)/r;
		ktemp2=(pa.getY()-Oy)/r;

		// Each end point's angle on the circle comes from its offset from the centre divided by r.
		ar=angleOf(ktemp1,ktemp2);

		ktemp1=(pb.getX()-Ox)/r;
		ktemp2=(pb.getY()-Oy)/r;
		a=angleOf(ktemp1,ktemp2);

		// A positive c sweeps counterclockwise from pa to pb. Otherwise the start moves to pb and
		// the sweep runs counterclockwise from pb back to pa.
		if(ar<a)
		{
			if(ifCounterClock)
			{
				sa=(a-ar);
			}
			else
			{
				sa=360-(a-ar);
				ar=a;
			}
		}
		else
		{
			if(ifCounterClock)
			{
				sa=360-(ar-a);
			}
			else
			{
				sa=ar-a;
				ar=a;
			}
		}
		arc1.setAngleStart(ar);
		arc1.setAngleExtent(sa);


		double a1;
		// Worked through: with pa=(0,0), pb=(4,0), c=1, the first centre (2,1.5) gives a
		// 253.74-degree sweep. That is more than 180 while d<r, so the test below rejects it.
		a1=(float)arc1.getAngleExtent();
		//wrong side of the chord: use the mirrored center
		if((float)java.lang.Math.abs(a1)>180&&d<r||(float)java.lang.Math.abs(a1)<180&&d>r)
		{
			// The mirrored centre is (2,-1.5) in that example. The recomputed arc spans 106.26
			// degrees and passes through (2,1), exactly 1 from the chord.
			Ox=Cx-yn*(r-d);
			Oy=Cy-xn*(r-d);

			arc1.setFrame(Ox-r,Oy-r,2*r,2*r);
			ktemp1=(pa.getX()-Ox)/r;
			ktemp2=(pa.getY()-Oy)/r;

			ar=angleOf(ktemp1,ktemp2);

			ktemp1=(pb.getX()-Ox)/r;
			ktemp2=(pb.getY()-Oy)/r;
			a=angleOf(ktemp1,ktemp2);


			if(ar<a)
			{
				if(ifCounterClock)
				{
					sa=(a-ar);
				}
				else
				{
					sa=360-(a-ar);
					ar=a;
				}
			}
			else
			{
				if(ifCounterClock)
				{
					sa=360-(ar-a);
				}
				else
				{
					sa=ar-a;
					ar=a;
				}
			}
			arc1.setAngleStart(ar);
			arc1.setAngleExtent(sa);
		}

		return arc1;
	}

	/**
	 * Fits the same circle as arcThroughPoints, but sets the angles with Arc2D.setAngles from the
	 * end points. It applies the same mirrored-centre retry when the sweep lands on the wrong side
	 * of 180 degrees.
	 */
	private Arc2D.Float arcThroughPointsAlt(java.awt.geom.Point2D.Float pa,java.awt.geom.Point2D.Float pb,float c)
	{
		Arc2D.Float arc1=new Arc2D.Float(Arc2D.OPEN);
		boolean ifCounterClock=true;
		double Ax=pa.getX();
		double Ay=pa.getY();
		double Bx=pb.getX();
		double By=pb.getY();
		double ABx=Ax+Bx;
		double ABy=Ay+By;
		double Asquare_X=Ax*Ax;
		double Asquare_Y=Ay*Ay;
		double Bsquare_X=Bx*Bx;
		double Bsquare_Y=By*By;
		double ABsquare_X=ABx*ABx;
		double ABsquare_Y=ABy*ABy;
		double csquare=c*c;
		if(c<=0) ifCounterClock=false;

		float d=java.lang.Math.abs(c);
		double r=(Asquare_X+Asquare_Y+Bsquare_X+Bsquare_Y+2*csquare-ABsquare_X/2-ABsquare_Y/2)/(4*d);
		double Cx=(Ax+Bx)/2;
		double Cy=(Ay+By)/2;
		double bx,by;
		if(java.lang.Math.abs(Ax-Bx)>java.lang.Math.abs(Ay-By))
		{
			bx=1;
			by=-1*(Ay-By)/(Ax-Bx);
		}
		else
		{
			by=1;
			bx=-1*(Ax-Bx)/(Ay-By);
		}
		double b=(float)java.lang.Math.sqrt(bx*bx+by*by);
		double yn=by/b;
		double xn=bx/b;
		double Ox=Cx+yn*(r-d);
		double Oy=Cy+xn*(r-d);

		arc1.setFrame(Ox-r,Oy-r,2*r,2*r);
		// setAngles takes the angles from the two points. Swapping them when c is not positive
		// reverses the direction of the sweep.
		if(ifCounterClock)
			arc1.setAngles(pa,pb);
		else
			arc1.setAngles(pb,pa);

		double a1;
		a1=(float)arc1.getAngleExtent();
		// A sweep over 180 degrees fits only when the height exceeds the radius, and a shorter one
		// only when it does not. Otherwise the centre is mirrored across the chord.
		if((float)java.lang.Math.abs(a1)>180&&d<r||(float)java.lang.Math.abs(a1)<180&&d>r)
		{
			Ox=Cx-yn*(r-d);
			Oy=Cy-xn*(r-d);

			arc1.setFrame(Ox-r,Oy-r,2*r,2*r);
			if(ifCounterClock)
				arc1.setAngles(pa,pb);
			else
				arc1.setAngles(pb,pa);
		}
		return arc1;
	}

	/**
	 * Fits an axis-aligned ellipse through oA, oB and oC whose horizontal semi-axis is scale times
	 * the vertical one. If oB misses it, the inverse ratio is tried. Returns the arc from oA to oB
	 * that passes through oC, or null when the three points are collinear.
	 */
	private Arc2D.Float circleThroughPoints(java.awt.geom.Point2D.Float oA,java.awt.geom.Point2D.Float oB,java.awt.geom.Point2D.Float oC,float scale)
	{
		double xx1=oA.getX()-oB.getX();
		double xx2=oA.getX()-oC.getX();
		double xx3=oB.getX()-oC.getX();
		double yy1=oA.getY()-oB.getY();
		double yy2=oA.getY()-oC.getY();
		// This is the cosine of the angle at oA between the directions to oB and oC. Within
		// 0.00001 of ±1 the points lie on one line.
		double abxx=(xx1*xx2+yy1*yy2)/(java.lang.Math.sqrt(xx1*xx1+yy1*yy1)*java.lang.Math.sqrt(xx2*xx2+yy2*yy2));
		//collinear points define no ellipse
		if(java.lang.Math.abs(abxx)>0.99999) return null;

		double max_xx=java.lang.Math.max(java.lang.Math.max(java.lang.Math.abs(xx1),java.lang.Math.abs(xx2)),java.lang.Math.abs(xx3));
		double Ox,Oy,Ax,Ay,Bx,By;
		// The points are renamed so that O and A are the pair with the largest x difference. This
		// makes the divisor 2*xx1 in the centre formula as large as possible.
		if(java.lang.Math.abs(xx1)>=java.lang.Math.abs(xx2))
		{
			if(java.lang.Math.abs((float)xx1)>=java.lang.Math.abs(xx3))
			{
				Ox=oA.getX();
				Oy=oA.getY();
				Ax=oB.getX();
				Ay=oB.getY();
				Bx=oC.getX();
				By=oC.getY();
			}
			else
			{
				Bx=oA.getX();
				By=oA.getY();
				Ox=oB.getX();
				Oy=oB.getY();
				Ax=oC.getX();
				Ay=oC.getY();
			}
		}
		else
		{
			if(java.lang.Math.abs(xx2)>=java.lang.Math.abs(xx3))
			{
				Ox=oA.getX();
				Oy=oA.getY();
				Bx=oB.getX();
				By=oB.getY();
				Ax=oC.getX();
				Ay=oC.getY();
			}
			else
			{
				Bx=oA.getX();
				By=oA.getY();
				Ox=oB.getX();
				Oy=oB.getY();
				Ax=oC.getX();
				Ay=oC.getY();
			}
		}
		// The differences are recomputed for the renamed points. Only these values are used from
		// here on.
		xx1=Ox-Ax;
		xx2=Ox-Bx;
		xx3=Ax-Bx;
		yy1=Oy-Ay;
		yy2=Oy-By;
		double yy3=Ay-By;
		double OXX=Ox*Ox;
		double OYY=Oy*Oy;
		double AXX=Ax*Ax;
		double AYY=Ay*Ay;
		double BXX=Bx*Bx;
		double BYY=By*By;
		double SACLE=scale*scale;
		double x0,y0,a,b;

		//center of the ellipse with axis ratio scale through the three points
		y0=(xx1*(OXX-BXX)-xx2*(OXX-AXX+SACLE*OYY-SACLE*AYY)+SACLE*(OYY-BYY)*xx1)/(2.0*yy2*SACLE*xx1-2.0*yy1*SACLE*xx2);
		x0=(OXX-AXX+SACLE*(OYY-AYY-2.0*yy1*y0))/(2.0*xx1);
		// b comes from O's distance to the centre with x scaled down by the ratio, and a is b
		// times the ratio. O therefore lies on the ellipse by construction.
		b=java.lang.Math.sqrt((Ox-x0)*(Ox-x0)/SACLE+(Oy-y0)*(Oy-y0));
		a=b*scale;
		// B is tested against the fitted ellipse. A residual of 0.0001 or more means this ratio
		// does not fit, and the inverse ratio is used instead.
		if(java.lang.Math.abs((Bx-x0)*(Bx-x0)/(a*a)+(By-y0)*(By-y0)/(b*b)-1.0)>=0.0001)
		{
			//retry with the inverse axis ratio
			float inv=1.0f/scale;
			SACLE=inv*inv;
			y0=(xx1*(OXX-BXX)-xx2*(OXX-AXX+SACLE*OYY-SACLE*AYY)+SACLE*(OYY-BYY)*xx1)/(2.0*yy2*SACLE*xx1-2.0*yy1*SACLE*xx2);
			x0=(OXX-AXX+SACLE*(OYY-AYY-2.0*yy1*y0))/(2.0*xx1);
			b=java.lang.Math.sqrt((Ox-x0)*(Ox-x0)/SACLE+(Oy-y0)*(Oy-y0));
			a=b*inv;
		}

		double ar1,ar2,ar3;
		// Each point's angle is measured on the unit circle after dividing its offset by the
		// semi-axes. This matches how Arc2D places points on an elliptical frame.
		ar1=angleOf((oA.getX()-x0)/a,(oA.getY()-y0)/b);
		ar2=angleOf((oB.getX()-x0)/a,(oB.getY()-y0)/b);
		ar3=angleOf((oC.getX()-x0)/a,(oC.getY()-y0)/b);
		double angle,ext;

		// The start and extent are chosen so the counterclockwise sweep between oA's and oB's
		// angles contains oC's angle. For example, with angles 10, 200 and 90 the arc starts at 10
		// and spans 190.
		if(ar1<ar2)
		{
			if(ar1<ar3)
			{
				if(ar3<ar2)
				{
					angle=ar1;
					ext=ar2-ar1;
				}
				else
				{
					angle=ar2;
					ext=360-(ar2-ar1);
				}
			}
			else
			{
				angle=ar2;
				ext=360-(ar2-ar1);
			}

		}
		else
		{
			if(ar2<ar3)
			{
				if(ar3<ar1)
				{
					angle=ar2;
					ext=ar1-ar2;
				}
				else
				{
					angle=ar1;
					ext=360-(ar1-ar2);
				}
			}
			else
			{
				angle=ar1;
				ext=360-(ar1-ar2);
			}
		}

		return new Arc2D.Float((float)(x0-a),(float)(y0-b),(float)(a*2),(float)(b*2),(float)angle,(float)ext,Arc2D.OPEN);
	}

	/**
	 * Converts a point on the unit circle into an Arc2D angle in degrees, from 0 to 360, with y
	 * negated because Arc2D angles grow against screen y. For example, (0,1), a point below the
	 * centre, gives 270.
	 */
	private double angleOf(double x,double y)
	{
		double result=0,a;

		// Negating y makes a point above the centre on screen give an angle between 0 and 180.
		y=-1*y;

		// x is clamped to [-1,1] so rounding errors cannot make acos return NaN. Only the sign of
		// y matters, so y needs no clamp.
		if(x>1)
		{
			x=1;
		}
		else if(x<-1)
		{
			x=-1;
		}

		// acos of |x| gives the reference angle, and the sign tests below place it in the right
		// quadrant.
		a=java.lang.Math.acos(java.lang.Math.abs(x));
		if(x>=0&&y>=0)
		{
			result=a;
		}
		else if(x<=0&&y>=0)
		{
			result=Math.PI-a;
		}
		else if(x<=0&&y<=0)
		{
			result=a+Math.PI;
		}
		else if(x>=0&&y<=0)
		{
			result=2.0*Math.PI-a;
		}
		else
		{
			result=a;
		}

		double result_angle=0;
		// The result is in degrees because Arc2D start angles and extents are set in degrees.
		result_angle=(double)180.0f*result/Math.PI;
		return result_angle;
	}

	/**
	 * Performs the same three-point ellipse fit as circleThroughPoints with the same renaming of
	 * points. It returns the ellipse's bounding rectangle instead of an arc. If both ratio
	 * directions fail to give a real radius, it returns null.
	 */
	private Rectangle2D.Float rectThroughPoints(java.awt.geom.Point2D.Float oA,java.awt.geom.Point2D.Float oB,java.awt.geom.Point2D.Float oC,float scale)
	{
		float xx1=(float)oA.getX()-(float)oB.getX();
		float xx2=(float)oA.getX()-(float)oC.getX();
		float xx3=(float)oB.getX()-(float)oC.getX();
		float max_xx=java.lang.Math.max(java.lang.Math.max(java.lang.Math.abs(xx1),java.lang.Math.abs(xx2)),java.lang.Math.abs(xx3));
		float Ox,Oy,Ax,Ay,Bx,By;
		if(java.lang.Math.abs(xx1)>=java.lang.Math.abs(xx2))
		{
			if(java.lang.Math.abs(xx1)>=java.lang.Math.abs(xx3))
			{
				Ox=(float)oA.getX();
				Oy=(float)oA.getY();
				Ax=(float)oB.getX();
				Ay=(float)oB.getY();
				Bx=(float)oC.getX();
				By=(float)oC.getY();
			}
			else
			{
				Bx=(float)oA.getX();
				By=(float)oA.getY();
				Ox=(float)oB.getX();
				Oy=(float)oB.getY();
				Ax=(float)oC.getX();
				Ay=(float)oC.getY();
			}
		}
		else
		{
			if(java.lang.Math.abs(xx2)>=java.lang.Math.abs(xx3))
			{
				Ox=(float)oA.getX();
				Oy=(float)oA.getY();
				Bx=(float)oB.getX();
				By=(float)oB.getY();
				Ax=(float)oC.getX();
				Ay=(float)oC.getY();
			}
			else
			{
				Bx=(float)oA.getX();
				By=(float)oA.getY();
				Ox=(float)oB.getX();
				Oy=(float)oB.getY();
				Ax=(float)oC.getX();
				Ay=(float)oC.getY();
			}
		}
		float dAx=Ax-Ox;
		float dBx=Bx-Ox;
		float dABx=Bx-Ax;
		float dAy=Ay-Oy;
		float dBy=By-Oy;
		float dABy=By-Ay;
		float OXX=Ox*Ox;
		float OYY=Oy*Oy;
		float AXX=Ax*Ax;
		float AYY=Ay*Ay;
		float BXX=Bx*Bx;
		float BYY=By*By;
		float SACLE=scale*scale;
		float x0,y0,a,b;

		// The centre is solved from the two equations that say O and A lie on the same scaled
		// ellipse. The divisor is zero when O, A and B are collinear.
		y0=(dBx*(AXX-OXX+SACLE*(AYY-OYY))-dAx*(BXX-OXX+SACLE*(BYY-OYY)))/(2.0f*SACLE*(dBx*dAy-dAx*dBy));
		x0=(AXX-OXX+SACLE*(AYY-OYY)-2.0f*SACLE*dAy*y0)/(2.0f*dAx);
		float re1=(SACLE*(OXX-2.0f*Ox*x0+x0*x0)+(OYY-2.0f*Oy*y0+y0*y0))/SACLE;
		// A negative squared radius means no real ellipse with this ratio passes through the
		// points.
		if(re1<0) return null;
		a=(float)java.lang.Math.sqrt(re1);
		b=a/scale;
		float re2=(Bx-x0)*(Bx-x0)/(a*a)+(By-y0)*(By-y0)/(b*b)-1.0f;
		if(java.lang.Math.abs(re2)>=0.0001f)
		{
			//retry with the inverse axis ratio and keep the better fit
			float re4=re2;
			// The rectangle only stores the first fit's centre and semi-axes, not a frame. This
			// lets them be restored if the retry fits worse.
			Rectangle2D.Float rect2d=new Rectangle2D.Float(x0,y0,a,b);

			float inv=1.0f/SACLE;
			y0=(dBx*(AXX-OXX+inv*(AYY-OYY))-dAx*(BXX-OXX+inv*(BYY-OYY)))/(2.0f*inv*(dBx*dAy-dAx*dBy));
			x0=(AXX-OXX+inv*(AYY-OYY)-2.0f*inv*dAy*y0)/(2.0f*dAx);
			re1=(inv*(OXX-2.0f*Ox*x0+x0*x0)+(OYY-2.0f*Oy*y0+y0*y0))/inv;
			if(re1<0) return null;
			a=(float)java.lang.Math.sqrt(re1);
			b=a*scale;
			// Whichever fit leaves the smaller residual at B is kept.
			if(java.lang.Math.abs((Bx-x0)*(Bx-x0)/(a*a)+(By-y0)*(By-y0)/(b*b)-1.0f)>java.lang.Math.abs(re4))
			{
				x0=(float)rect2d.getX();
				y0=(float)rect2d.getY();
				a=(float)rect2d.getWidth();
				b=(float)rect2d.getHeight();
			}
		}

		// The centre and semi-axes are turned into the frame (x0-a, y0-b, 2a, 2b).
		return new Rectangle2D.Float(x0-a,y0-b,a*2.0f,b*2.0f);
	}

	/**
	 * Removes leading and trailing plain spaces only, unlike String.trim, which also strips tabs
	 * and other control characters. A null input returns null.
	 */
	private static String trimSpaces(String str)
	{
		if(str==null) return null;

		int beg=0;
		int end=0;

		// beg counts the leading spaces and becomes the substring's start index.
		for(int i=0;i<str.length();i++)
		{
			if(str.charAt(i)==' ')
			{
				beg++;
			}
			else
			{
				break;
			}
		}
		end=str.length();
		// end moves left over trailing spaces. The kept text is the range from beg to end.
		for(int i=str.length()-1;i>=0;i--)
		{
			if(str.charAt(i)==' ')
			{
				end--;
			}
			else
			{
				break;
			}
		}

		return str.substring(beg,end);
	}

	/* Accessors and mutators */
	public int getNoLine()
	{
		return noLine;
	}

	public int getNoFill()
	{
		return noFill;
	}

	public int getNoShow()
	{
		return noShow;
	}

	/**
	 * Returns the stored Vector itself, not a copy. Changes made through it, including the LineTo
	 * rewrite done by draw, are shared with every caller.
	 */
	public Vector getGeomInstructor()
	{
		return instructors;

	}

	public void setNoLine(int value)
	{
		noLine=value;
	}

	public void setNoFill(int value)
	{
		noFill=value;
	}

	public void setNoShow(int value)
	{
		noShow=value;
	}

	/**
	 * Must run before add or draw, since the field starts out null. Calling it again discards all
	 * instructions added so far.
	 */
	public void newInstructor()
	{
		instructors = new Vector();
	}

	/**
	 * Instructions are drawn in the order they are added. draw treats index 1 as the begin-arrow
	 * segment and the last index as the end-arrow segment.
	 */
	public void add(GeomInstructor gi)
	{
		instructors.add(gi);
	}

}
